/*
 * Where an order came from, as a numeric id with a lookup back to the constant.
 */
package ch.dornevik.xmobile.module.general.enums;

public enum OrderOrigin {
    UNDEFINED(0),
    ORDER(1),
    DISPO_ORDER(2);

    private int value;

    OrderOrigin(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Ids other than 0, 1 and 2 return UNDEFINED.
     */
    public static OrderOrigin getOrderOrigin(int value){
        for(OrderOrigin s : OrderOrigin.values()){
            if(s.value == value){
                return s;
            }
        }

        return UNDEFINED;
    }
}
