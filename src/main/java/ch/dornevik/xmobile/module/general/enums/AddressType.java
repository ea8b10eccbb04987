/*
 * Address categories with their numeric ids; getAddressType maps an id back to its constant.
 */
package ch.dornevik.xmobile.module.general.enums;

public enum AddressType {
    UNDEFINED(0),
    CUSTOMER(1),
    CONSTRUCTION_AREA(2),
    DUMP(3),
    SKIP(4),
    STORAGE_LOCATION(5),
    STORAGE_AREA(6);

    private int value;

    AddressType(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Linear search over the constants; an id with no match, such as 7 or -1, yields UNDEFINED
     * rather than null.
     */
    public static AddressType getAddressType(int id){
        for(AddressType addressType : AddressType.values()){
            if(addressType.value == id){
                return addressType;
            }
        }

        return UNDEFINED;
    }
}
