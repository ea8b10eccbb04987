/*
 * Carries one order skip as a flat, mutable bean: skip details, a dump address, the material, a
 * load address, an unload address and the skip's current location are stored side by side rather
 * than in nested objects. Each getter returns its field and each setter assigns it as given, with
 * no checks, copies or links between fields. Keeping related values consistent, such as a flag and
 * its matching number, is up to the code that fills the model. New instances start from zero,
 * empty strings, false and AddressType or MovementType UNDEFINED.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.order.enums.MovementType;

/**
 * this model field contains one order skip
 */
public class OrderSkipModel {

    /**
     * variables
     */
    private long id;
    /**
     * orderSkipId and orderNr are int values kept apart from the long id; the class never derives
     * one from another.
     */
    private int orderSkipId = 0;
    private int orderNr = 0;
    /**
     * Starts as MovementType.UNDEFINED instead of null, so callers can switch or compare on it
     * without a null check until setMovementType(null) is used.
     */
    private MovementType movementType = MovementType.UNDEFINED;
    private int skipId = 0;
    /**
     * skipNr and skip2Nr are strings while skipId is an int, so these numbers can hold any text,
     * including the empty default.
     */
    private String skipNr = "";
    private String skipDescription = "";
    private String skipType = "";
    private float skipVolume = 0;
    /**
     * skipWithNr is stored independently of skipNr; setting one does not update the other.
     */
    private boolean skipWithNr = false;
    private String skip2Nr = "";
    /**
     * The dump block mirrors an address: number, names, street, zip, city, contact, address type
     * and coordinates, all defaulting to 0, empty or UNDEFINED.
     */
    private int dumpNr = 0;
    private String dumpDescription = "";
    private String dumpName1 = "";
    private String dumpName2 = "";
    private String dumpStreet = "";
    private String dumpZip = "";
    private String dumpCity = "";
    private String dumpContactPerson = "";
    private String dumpContactPhone = "";
    /**
     * Each of the four AddressType fields in this class starts as AddressType.UNDEFINED rather
     * than null.
     */
    private AddressType dumpAddressType = AddressType.UNDEFINED;
    /**
     * Coordinates are floats defaulting to 0, and 0/0 is also a valid position, so a default
     * cannot be told from a stored value by comparing the numbers alone.
     */
    private float dumpLatitude = 0;
    private float dumpLongitude = 0;
    /**
     * materialNr, materialDescription and materialUnit are independent of materialToCustomer; no
     * setter updates another field.
     */
    private int materialNr = 0;
    private String materialDescription = "";
    private String materialUnit = "";
    private boolean materialToCustomer = false;
    private String note = "";
    /**
     * The load block carries loadId and loadNr as separate ints plus an address, an interim
     * storage flag with its storage code and name, an address type and coordinates; the unload
     * block below has the same shape.
     */
    private int loadId = 0;
    private int loadNr = 0;
    private String loadName = "";
    private String loadStreet = "";
    private String loadZip = "";
    private String loadCity = "";
    /**
     * The field keeps the is prefix in its own name, so isLoadInterimStorage() returns it and
     * setLoadInterimStorage writes it.
     */
    private boolean isLoadInterimStorage = false;
    /**
     * loadStorageCode and loadStorageName stay stored even when isLoadInterimStorage is false;
     * nothing clears them when the flag changes.
     */
    private String loadStorageCode = "";
    private String loadStorageName = "";
    private AddressType loadAddressType = AddressType.UNDEFINED;
    private float loadLatitude = 0;
    private float loadLongitude = 0;
    private int unloadId = 0;
    private int unloadNr = 0;
    private String unloadName = "";
    private String unloadStreet = "";
    private String unloadZip = "";
    private String unloadCity = "";
    /**
     * Same naming as the load counterpart: the field and its getter are both
     * isUnloadInterimStorage.
     */
    private boolean isUnloadInterimStorage = false;
    private String unloadStorageCode = "";
    private String unloadStorageName = "";
    private AddressType unloadAddressType = AddressType.UNDEFINED;
    private float unloadLatitude = 0;
    private float unloadLongitude = 0;
    /**
     * Any int is accepted and stored as given; no range or ordering is enforced here.
     */
    private int movementPriority = 0;
    /**
     * The skip location fields hold an address type, an id and coordinates but no street or city,
     * unlike the dump, load and unload blocks.
     */
    private AddressType skipLocationAddressType = AddressType.UNDEFINED;
    private int skipLocationId = 0;
    private float skipLocationLatitude = 0;
    private float skipLocationLongitude = 0;

    /**
     * getter/setter
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderSkipId() {
        return orderSkipId;
    }

    public void setOrderSkipId(int orderSkipId) {
        this.orderSkipId = orderSkipId;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public MovementType getMovementType() {
        return movementType;
    }

    /**
     * Passing null replaces the UNDEFINED default with null, which getMovementType then returns.
     */
    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public int getSkipId() {
        return skipId;
    }

    public void setSkipId(int skipId) {
        this.skipId = skipId;
    }

    public String getSkipNr() {
        return skipNr;
    }

    public void setSkipNr(String skipNr) {
        this.skipNr = skipNr;
    }

    public String getSkipDescription() {
        return skipDescription;
    }

    public void setSkipDescription(String skipDescription) {
        this.skipDescription = skipDescription;
    }

    public String getSkipType() {
        return skipType;
    }

    public void setSkipType(String skipType) {
        this.skipType = skipType;
    }

    /**
     * Volume is a float with no unit or sign check, so 0 is both the default and a storable value.
     */
    public float getSkipVolume() {
        return skipVolume;
    }

    public void setSkipVolume(float skipVolume) {
        this.skipVolume = skipVolume;
    }

    public boolean isSkipWithNr() {
        return skipWithNr;
    }

    public void setSkipWithNr(boolean skipWithNr) {
        this.skipWithNr = skipWithNr;
    }

    public String getSkip2Nr() {
        return skip2Nr;
    }

    public void setSkip2Nr(String skip2Nr) {
        this.skip2Nr = skip2Nr;
    }

    public int getDumpNr() {
        return dumpNr;
    }

    public void setDumpNr(int dumpNr) {
        this.dumpNr = dumpNr;
    }

    public String getDumpDescription() {
        return dumpDescription;
    }

    public void setDumpDescription(String dumpDescription) {
        this.dumpDescription = dumpDescription;
    }

    public String getDumpName1() {
        return dumpName1;
    }

    public void setDumpName1(String dumpName1) {
        this.dumpName1 = dumpName1;
    }

    public String getDumpName2() {
        return dumpName2;
    }

    public void setDumpName2(String dumpName2) {
        this.dumpName2 = dumpName2;
    }

    public String getDumpStreet() {
        return dumpStreet;
    }

    public void setDumpStreet(String dumpStreet) {
        this.dumpStreet = dumpStreet;
    }

    public String getDumpZip() {
        return dumpZip;
    }

    public void setDumpZip(String dumpZip) {
        this.dumpZip = dumpZip;
    }

    public String getDumpCity() {
        return dumpCity;
    }

    public void setDumpCity(String dumpCity) {
        this.dumpCity = dumpCity;
    }

    public String getDumpContactPerson() {
        return dumpContactPerson;
    }

    public void setDumpContactPerson(String dumpContactPerson) {
        this.dumpContactPerson = dumpContactPerson;
    }

    /**
     * The phone number is kept as free text; no format is checked.
     */
    public String getDumpContactPhone() {
        return dumpContactPhone;
    }

    public void setDumpContactPhone(String dumpContactPhone) {
        this.dumpContactPhone = dumpContactPhone;
    }

    public AddressType getDumpAddressType() {
        return dumpAddressType;
    }

    public void setDumpAddressType(AddressType dumpAddressType) {
        this.dumpAddressType = dumpAddressType;
    }

    public float getDumpLatitude() {
        return dumpLatitude;
    }

    public void setDumpLatitude(float dumpLatitude) {
        this.dumpLatitude = dumpLatitude;
    }

    public float getDumpLongitude() {
        return dumpLongitude;
    }

    public void setDumpLongitude(float dumpLongitude) {
        this.dumpLongitude = dumpLongitude;
    }

    public int getMaterialNr() {
        return materialNr;
    }

    public void setMaterialNr(int materialNr) {
        this.materialNr = materialNr;
    }

    public String getMaterialDescription() {
        return materialDescription;
    }

    public void setMaterialDescription(String materialDescription) {
        this.materialDescription = materialDescription;
    }

    public String getMaterialUnit() {
        return materialUnit;
    }

    public void setMaterialUnit(String materialUnit) {
        this.materialUnit = materialUnit;
    }

    /**
     * Starts false; only setMaterialToCustomer changes it.
     */
    public boolean isMaterialToCustomer() {
        return materialToCustomer;
    }

    public void setMaterialToCustomer(boolean materialToCustomer) {
        this.materialToCustomer = materialToCustomer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLoadId() {
        return loadId;
    }

    public void setLoadId(int loadId) {
        this.loadId = loadId;
    }

    /**
     * loadNr and loadId are both kept; the class never derives one from the other, so callers must
     * set each.
     */
    public int getLoadNr() {
        return loadNr;
    }

    public void setLoadNr(int loadNr) {
        this.loadNr = loadNr;
    }

    public String getLoadName() {
        return loadName;
    }

    public void setLoadName(String loadName) {
        this.loadName = loadName;
    }

    public String getLoadStreet() {
        return loadStreet;
    }

    public void setLoadStreet(String loadStreet) {
        this.loadStreet = loadStreet;
    }

    public String getLoadZip() {
        return loadZip;
    }

    public void setLoadZip(String loadZip) {
        this.loadZip = loadZip;
    }

    public String getLoadCity() {
        return loadCity;
    }

    public void setLoadCity(String loadCity) {
        this.loadCity = loadCity;
    }

    public boolean isLoadInterimStorage() {
        return isLoadInterimStorage;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier to
     * reach isLoadInterimStorage.
     */
    public void setLoadInterimStorage(boolean interimStorage) {
        isLoadInterimStorage = interimStorage;
    }

    public String getLoadStorageCode() {
        return loadStorageCode;
    }

    public void setLoadStorageCode(String loadStorageCode) {
        this.loadStorageCode = loadStorageCode;
    }

    public String getLoadStorageName() {
        return loadStorageName;
    }

    public void setLoadStorageName(String loadStorageName) {
        this.loadStorageName = loadStorageName;
    }

    public AddressType getLoadAddressType() {
        return loadAddressType;
    }

    public void setLoadAddressType(AddressType loadAddressType) {
        this.loadAddressType = loadAddressType;
    }

    public float getLoadLatitude() {
        return loadLatitude;
    }

    /**
     * Latitude and longitude setters are independent, so a position is only complete after both
     * are set.
     */
    public void setLoadLatitude(float loadLatitude) {
        this.loadLatitude = loadLatitude;
    }

    public float getLoadLongitude() {
        return loadLongitude;
    }

    public void setLoadLongitude(float loadLongitude) {
        this.loadLongitude = loadLongitude;
    }

    public int getUnloadId() {
        return unloadId;
    }

    public void setUnloadId(int unloadId) {
        this.unloadId = unloadId;
    }

    /**
     * unloadNr, like loadNr, is stored next to its id without any derivation.
     */
    public int getUnloadNr() {
        return unloadNr;
    }

    public void setUnloadNr(int unloadNr) {
        this.unloadNr = unloadNr;
    }

    public String getUnloadName() {
        return unloadName;
    }

    public void setUnloadName(String unloadName) {
        this.unloadName = unloadName;
    }

    public String getUnloadStreet() {
        return unloadStreet;
    }

    public void setUnloadStreet(String unloadStreet) {
        this.unloadStreet = unloadStreet;
    }

    public String getUnloadZip() {
        return unloadZip;
    }

    public void setUnloadZip(String unloadZip) {
        this.unloadZip = unloadZip;
    }

    public String getUnloadCity() {
        return unloadCity;
    }

    public void setUnloadCity(String unloadCity) {
        this.unloadCity = unloadCity;
    }

    public boolean isUnloadInterimStorage() {
        return isUnloadInterimStorage;
    }

    /**
     * As in setLoadInterimStorage, the unqualified assignment writes the field because the
     * parameter is named interimStorage.
     */
    public void setUnloadInterimStorage(boolean interimStorage) {
        isUnloadInterimStorage = interimStorage;
    }

    public String getUnloadStorageCode() {
        return unloadStorageCode;
    }

    public void setUnloadStorageCode(String unloadStorageCode) {
        this.unloadStorageCode = unloadStorageCode;
    }

    public String getUnloadStorageName() {
        return unloadStorageName;
    }

    public void setUnloadStorageName(String unloadStorageName) {
        this.unloadStorageName = unloadStorageName;
    }

    public AddressType getUnloadAddressType() {
        return unloadAddressType;
    }

    public void setUnloadAddressType(AddressType unloadAddressType) {
        this.unloadAddressType = unloadAddressType;
    }

    /**
     * Returns 0 until setUnloadLatitude is called, like every other coordinate in this class.
     */
    public float getUnloadLatitude() {
        return unloadLatitude;
    }

    public void setUnloadLatitude(float unloadLatitude) {
        this.unloadLatitude = unloadLatitude;
    }

    public float getUnloadLongitude() {
        return unloadLongitude;
    }

    public void setUnloadLongitude(float unloadLongitude) {
        this.unloadLongitude = unloadLongitude;
    }

    public int getMovementPriority() {
        return movementPriority;
    }

    /**
     * No bounds check; negative values are stored as they come.
     */
    public void setMovementPriority(int movementPriority) {
        this.movementPriority = movementPriority;
    }

    public AddressType getSkipLocationAddressType() {
        return skipLocationAddressType;
    }

    public void setSkipLocationAddressType(AddressType skipLocationAddressType) {
        this.skipLocationAddressType = skipLocationAddressType;
    }

    /**
     * skipLocationId is an int separate from skipId; the class does not relate them.
     */
    public int getSkipLocationId() {
        return skipLocationId;
    }

    public void setSkipLocationId(int skipLocationId) {
        this.skipLocationId = skipLocationId;
    }

    public float getSkipLocationLatitude() {
        return skipLocationLatitude;
    }

    public void setSkipLocationLatitude(float skipLocationLatitude) {
        this.skipLocationLatitude = skipLocationLatitude;
    }

    public float getSkipLocationLongitude() {
        return skipLocationLongitude;
    }

    /**
     * Longitude is set on its own; updating only one of the two skip location coordinates leaves
     * the other at its previous value.
     */
    public void setSkipLocationLongitude(float skipLocationLongitude) {
        this.skipLocationLongitude = skipLocationLongitude;
    }
}
