/*
 * File actions paired with numeric ids; getFileAction turns an id back into its constant.
 */
package ch.dornevik.xmobile.module.general.enums;

public enum FileAction {
    UNDEFINED(0),
    ADD(1),
    DELETE(2),
    RECEIVED(3);

    private int value;

    FileAction(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Unknown values fall back to UNDEFINED; for example, 4 gives UNDEFINED.
     */
    public static FileAction getFileAction(int value){
        for(FileAction s : FileAction.values()){
            if(s.value == value){
                return s;
            }
        }

        return UNDEFINED;
    }
}
