/*
 * Kinds of files with numeric ids, convertible both ways, plus a lookup that reads the type from a
 * file name whose leading letters spell a constant name.
 */
package ch.dornevik.xmobile.module.general.enums;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum FileType {
    UNDEFINED(0),
    SIGNATURE(1),
    ATTACHMENT(2),
    DELIVERY_RECEIPT(3),
    RECHNUNG(4),
    WAAGSCHEIN(5),
    BILD(6),
    LIEFERSCHEIN(7);

    private final int value;

    FileType(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Values with no match give UNDEFINED.
     */
    public static FileType getFileType(int value){
        for(FileType s : FileType.values()){
            if(s.value == value){
                return s;
            }
        }

        return UNDEFINED;
    }

    /**
     * Returns every id in declaration order, UNDEFINED's 0 included, so 0 through 7.
     */
    public static ArrayList<Integer> getNumberedValues(){
        ArrayList<Integer> fileTypes = new ArrayList<>();
        for(FileType fileType : FileType.values()){
            fileTypes.add(fileType.getValue());
        }
        return fileTypes;
    }

    /**
     * The name must contain a '.', since substring with index -1 throws otherwise; only the part
     * before the last dot is searched.
     */
    public static FileType getFileTypeFromFile(String fileName){
        String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf('.'));

        // Takes the first run of ASCII letters, so "SIGNATURE_12.png" yields "SIGNATURE", because
        // a digit or underscore ends the run.
        Matcher matcher = Pattern.compile("[a-zA-Z]+").matcher(fileNameWithoutExtension);
        if(matcher.find()){
            try {
                String fileTypeName = matcher.group();
                // valueOf is case-sensitive: "signature1.png" gives "signature", which throws and
                // ends as UNDEFINED.
                return FileType.valueOf(fileTypeName);
            }
            catch (IllegalArgumentException e){
                return FileType.UNDEFINED;
            }
        }

        // A name with no letters before the last dot, such as "123.pdf", also gives UNDEFINED.
        return FileType.UNDEFINED;
    }
}
