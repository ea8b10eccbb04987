/*
 * Holds the data of one order as a mutable object: customer, construction area, dump, load and
 * unload addresses, route, skip, vehicle, trailer, driver, signature and invoice details, fields
 * with numeric suffixes, and the order and detail states. Each field is reached through a getter
 * and setter pair that only stores or returns the value, with no checks, conversion or side
 * effects, so any rule linking two fields is kept by the callers. copy() duplicates an instance
 * field by field through Object.clone, and the list fields end up shared between the original and
 * the copy. Most strings start empty and the enums start as UNDEFINED, so a new instance rarely
 * returns null.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.general.enums.AddressType;
import ch.dornevik.xmobile.module.general.enums.Language;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Cloneable is what allows Object.clone in copy() to succeed. Without it, clone
 * throws CloneNotSupportedException, and every copy() call would print a stack trace and return
 * null.
 */
public class OrderModel  implements Cloneable{

    /**
     * This field has no initializer, so a new instance has id 0 until setId is called. Because 0
     * is also a value setId accepts, the model by itself cannot tell an assigned id from the
     * default.
     */
    private long id;
    /**
     * Starts at 0, as do the other int and short numbers below. Nothing here stops a caller from
     * setting 0 or a negative number explicitly.
     */
    private int nr = 0;
    private String type = "";
    private int customerNr =0;
    private String customerName1 ="";
    private String customerName2 ="";
    private String customerStreet ="";
    private String customerCountry ="";
    private String customerZip = "";
    private String customerPlace = "";
    private String customerContactPerson = "";
    private String customerContactPhone = "";
    /**
     * Enum fields start as UNDEFINED rather than null, so their getters return a non-null value
     * unless a caller has passed null to the matching setter.
     */
    private AddressType customerAddressType = AddressType.UNDEFINED;
    private Language customerLanguage = Language.UNDEFINED;
    /**
     * This field is a float. Between 32 and 64 a float has a step of 2^-18, about 0.0000038
     * degrees. For a latitude near 47 that is roughly 0.4 m, so values stored here keep only
     * sub-metre precision.
     */
    private float customerLatitude = 0; //TODO geographische Breite ermitteln
    private float customerLongitude =0; //TODO geographische Länge ermitteln

    /**
     * These are long values with no unit or range enforced here. The default of 0 stays until a
     * setter is called, and nothing checks that the end time lies after the start time.
     */
    private long plannedStartTime = 0;
    private long plannedEndTime = 0;
    /**
     * The two L-suffixed longs and the two String fields below hold execution times independently.
     * Setting one never updates the other, so callers that need both must set both.
     */
    private long executionStartTimeL;
    private long executionEndTimeL;
    /**
     * Unlike the other strings in this class, the two execution time strings have no initializer.
     * Their getters return null until a setter has been called.
     */
    private String executionStartTimeString;
    private String executionEndTimeString;
    /**
     * The actual times are separate from the planned times and from the execution times above. All
     * three pairs start at 0 and are only changed by their own setters.
     */
    private long actualStartTime = 0;
    private long actualEndTime = 0;

    /**
     * The int is stored exactly as passed, with 0 as the default. The class gives its values no
     * meaning of its own.
     */
    private int constructionAreaOrObject = 0;
    private int constructionAreaId = 0;
    private String constructionAreaNr = "";
    private String constructionAreaDescription = "";
    private String constructionAreaStreet = "";
    private String constructionAreaCountry = "";
    private String constructionAreaZip = "";
    private String constructionAreaPlace = "";
    private String constructionCustomerReference = "";
    private int constructionAreaCostCenter = 0;
    private String constructionAreaContactPerson = "";
    private String constructionAreaContactPhone = "";
    /**
     * Construction area coordinates are doubles, while the customer, dump, load and unload
     * coordinates are floats. Copying a float into these setters widens exactly, but passing a
     * double into a float setter needs a cast and loses precision.
     */
    private double constructionAreaLongitude = 0;
    private double constructionAreaLatitude = 0;
    /**
     * Starts as an empty ArrayList, so a new instance never returns null here. The getter hands
     * out this same list, and copy() shares it, so adding a line through either reference changes
     * both.
     */
    private List<String> constructionAreaTextlines = new ArrayList<>();
    private AddressType constructionAreaAddressType = AddressType.UNDEFINED;

    private int dumpNr = 0;
    private String dumpDescription = "";
    private String dumpName1 = "";
    private String dumpName2 = "";
    private String dumpStreet = "";
    private String dumpZip = "";
    private String dumpPlace = "";
    private String dumpCountry = "";
    private AddressType dumpAddressType = AddressType.UNDEFINED;
    private float dumpLatitude = 0;
    private float dumpLongitude = 0;

    /**
     * This flag is stored separately from the load address fields below. Filling in loadName1 or
     * loadStreet does not set it to true, and clearing it does not empty those fields.
     */
    private boolean loadAddressExists = false;
    private int loadAddressId = 0;
    private String loadName1 = "";
    private String loadName2 = "";
    private String loadStreet = "";
    private String loadCountry = "";
    private String loadZip = "";
    private String loadPlace = "";
    private AddressType loadAddressType = AddressType.UNDEFINED;
    private float loadLatitude = 0;
    private float loadLongitude = 0;
    private String loadContactPerson = "";
    private String loadContactPhone = "";

    private int unloadAddressId = 0;
    private String unloadName1 = "";
    private String unloadName2 = "";
    private String unloadStreet = "";
    private String unloadCountry = "";
    private String unloadZip = "";
    private String unloadPlace = "";
    private AddressType unloadAddressType = AddressType.UNDEFINED;
    private float unloadLatitude = 0;
    private float unloadLongitude = 0;
    private String unloadContactPerson = "";
    private String unloadContactPhone = "";

    private int routeNr = 0;
    private String routeText = "";
    private String routeDescription1 = "";
    private String routeDescription2 = "";

    /**
     * skipOrder is not derived from skipNr or skipType. A caller can set a skip number while this
     * flag stays false, so code that branches on it must set it explicitly.
     */
    private boolean skipOrder = false;
    private String skipNr = "";
    private String skipType = "";
    private String skipTypeDescription = "";

    /**
     * A plain count stored as given. It is not tied to any list here, and the setter accepts 0 and
     * negative values.
     */
    private int numberOfSkips = 0;

    private String skipMovementType = "";

    /**
     * This counter is kept apart from the text list below. For example, setText with a three-line
     * list leaves numberOfTextLines at 0 on a new instance until setNumberOfTextLines(3) is
     * called, so readers relying on it must not assume it matches text.size().
     */
    private int numberOfTextLines = 0;
    /**
     * Starts as an empty ArrayList. Like the other two list fields, this list is handed out by
     * reference and is not duplicated by copy().
     */
    private List<String> text = new ArrayList<>();
    private int numberOfEfforts = 0;
    private boolean repeat = false;
    /**
     * The vehicle, trailer and driver blocks each carry an "exists" flag that is independent of
     * their number and text fields. Setting vehicleNr alone leaves vehicleExists false.
     */
    private boolean vehicleExists = false;
    /**
     * The vehicle, trailer and driver numbers are shorts, ranging from -32768 to 32767. A caller
     * holding an int must cast, and (short) 40000 silently becomes -25536.
     */
    private short vehicleNr=0;
    private String vehicleDescription = "";
    private String vehiclePoliceNr = "";
    private String vehicleInventoryNr = "";
    private String vehicleType = "";

    /**
     * Stored independently of trailerNr and the trailer text fields. The class keeps no check that
     * a trailer number is present when this flag is true.
     */
    private boolean trailerExists = false;
    private short trailerNr = 0;
    private String trailerDescription = "";
    private String trailerPoliceNr = "";

    /**
     * Stored independently of driverNr and the name fields. The co-driver names have no flag of
     * their own and are read as plain strings.
     */
    private boolean driverExists = false;
    private short driverNr = 0;
    private String driverForename = "";
    private String driverName = "";
    private String driverSignature = "";
    private String coDriverName = "";
    private String coDriver2Name = "";
    private String driverNote = "";
    private String driverInternalNote = "";
    private String materialDescription = "";
    private String materialUnit = "";
    /**
     * Third list field. It starts empty and is shared by reference through getPayload, setPayload
     * and copy().
     */
    private List<String> payload = new ArrayList<>();
    private Project project = Project.UNDEFINED;
    /**
     * The two print flags default to true, whereas every other boolean in the class starts false.
     * A fresh instance therefore reports that load and unload times should be printed.
     */
    private boolean printLoadTimes = true;
    private boolean printUnloadTimes = true;
    private int km=0;
    /**
     * The signature booleans are independent fields. Nothing here prevents several of them from
     * being true at once, so any exclusive choice between them is enforced by callers.
     */
    private boolean signatureConditionally = false;
    private boolean signatureCustomerNotPresent = false;
    private boolean signatureReceivingRefused = false;
    private boolean signatureDriveOn = false;
    /**
     * This field has no initializer, so it is 0 until set. It is stored whether or not
     * signatureDriveOn is true.
     */
    private short signatureDriveOnId;
    private boolean signaturePending = false;
    private String signatureNote = "";
    /**
     * The copyInvoice flag and the e-mail address string are set separately. The address is not
     * checked for format and is not cleared when the flag is turned off.
     */
    private boolean copyInvoice = false;
    private String copyInvoiceEmailAddress = "";
    private String resonsiblePerson = "";
    private int mandatorNr = 0;
    private String mandatorDescription = "";

    /**
     * Defaults to false. Its accessors sit among the suffixed fields further down, but it behaves
     * like any other flag here.
     */
    private boolean chargingOfCustomer = false;

    //Paragraphen
    private int numberOfAxis1029 = 0;

    /**
     * Fields sharing a numeric suffix are ordinary fields with no link to unsuffixed fields of
     * similar name. For example, setDumpDescription1023 leaves dumpDescription unchanged, and the
     * reverse holds too.
     */
    private String dumpDescription1023 = "";
    private String materialtypeDescription1023 = "";
    private String materialtypeUnitDescription1023 = "";
    private String vehicleType1023 ="";
    private String specialAddition1023 = "";
    /**
     * A short, like the vehicle numbers, so counts above 32767 cannot be stored without wrapping.
     */
    private short numberOfMovements1023 = 0;
    private String orderQuantityUnit1023 = "";
    /**
     * The quantity and the total are separate floats, and the total is never computed here. After
     * setOrderQuantity1023(10) and setNumberOfMovements1023((short) 3), getOrderQuantityTotal1023
     * still returns its old value, 0 on a new instance.
     */
    private float orderQuantity1023 = 0;
    /**
     * As a float, this total cannot hold most decimal fractions exactly. If a caller adds 0.1f to
     * it ten times, the result is 1.0000001 rather than 1.
     */
    private float orderQuantityTotal1023 = 0;
    private boolean withoutDump1023 = false;
    /**
     * This start and end pair is distinct from the planned, execution and actual time pairs above.
     * It defaults to 0 and has no unit enforced.
     */
    private long startTime1023 = 0;
    private long endTime1023 = 0;
    private String mwstNr1023 = "";
    private int lsvaKm1023 = 0;

    private String reference1120 = "";

    private String purchaser1947 = "";

    /**
     * This number is separate from dumpNr. Setting one does not change the other.
     */
    private int dumpNr1024 = 0;
    private String deliveryNoteNr1024 = "";

    private String materialDescription1014 = "";
    /**
     * A float content value, stored as given with 0 as the default. Its precision follows the same
     * float rules as the quantities above.
     */
    private float dumpContent1014 = 0;
    private boolean weighing1014 = false;

    private String deliveryNote1088 = "";

    private String vehicleGroupDescription1091 = "";

    /**
     * Defaults to false. The class itself never inspects the containers or other data to set it.
     */
    private boolean proMobil1326 = false; //Order contains a proMobil container

    private String executionText = ""; //1311 Ausführungstext

    private String payload1743 ="";

    private String evaluation1344 = "";

    /**
     * The default of 0 is indistinguishable from an order copied from number 0. copy() duplicates
     * this value unchanged, so callers that copy an order set it themselves.
     */
    private int copiedFromOrderNr=0; // from which order number has this order been copied

    /**
     * Changing currentRide does not reset loadFinishedCurrentRun or unloadFinishedCurrentRun.
     * Those flags must be cleared separately if they should follow the ride.
     */
    private int currentRide=0; //current run

    /**
     * The order state and the detail state are independent fields. Setting one never changes the
     * other, and no transition between values is checked here.
     */
    private OrderState state = OrderState.UNDEFINED;
    private DetailState detailState = DetailState.UNDEFINED;
    /**
     * The four "before" fields only store a DetailState. None of them is written when
     * setDetailState is called, so a caller saving the current detail state must copy it in before
     * overwriting it.
     */
    private DetailState detailStateBeforeInterruption = DetailState.UNDEFINED;
    private DetailState detailStateBeforeWaitTime = DetailState.UNDEFINED;
    private DetailState detailStateBeforePauseTime = DetailState.UNDEFINED;
    private DetailState detailStateBeforeCraneTime = DetailState.UNDEFINED;

    /**
     * The three flags below start false and change only through their setters. No method here
     * resets them as a group.
     */
    private boolean loadFinishedCurrentRun = false;
    private boolean unloadFinishedCurrentRun = false;
    private boolean deliveryReciptAfterOrderFinishedSent = false;

    /**
     * Shallow copy through Object.clone. Primitives and enums are copied by value, and the strings
     * are shared safely because Strings are immutable. The three lists are shared, so a separate
     * list needs, for example, copy.setText(new ArrayList<>(copy.getText())).
     */
    public OrderModel copy(){
        try {
            // Object.clone returns an object of the same runtime class, so this cast to OrderModel
            // cannot fail.
            return (OrderModel) clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for a class that does not implement Cloneable. In that
            // case the trace goes to standard error and the method returns null, which makes
            // callers that dereference the result throw a NullPointerException.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns 0 on a new instance, because the field has no initializer.
     */
    public long getId() {
        return id;
    }

    /**
     * Stores the value without checks. Negative ids and 0 are accepted.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCustomerNr() {
        return customerNr;
    }

    public void setCustomerNr(int customerNr) {
        this.customerNr = customerNr;
    }

    public String getCustomerName1() {
        return customerName1;
    }

    public void setCustomerName1(String customerName1) {
        this.customerName1 = customerName1;
    }

    public String getCustomerName2() {
        return customerName2;
    }

    public void setCustomerName2(String customerName2) {
        this.customerName2 = customerName2;
    }

    public String getCustomerStreet() {
        return customerStreet;
    }

    public void setCustomerStreet(String customerStreet) {
        this.customerStreet = customerStreet;
    }

    public String getCustomerCountry() {
        return customerCountry;
    }

    public void setCustomerCountry(String customerCountry) {
        this.customerCountry = customerCountry;
    }

    public String getCustomerZip() {
        return customerZip;
    }

    public void setCustomerZip(String customerZip) {
        this.customerZip = customerZip;
    }

    public String getCustomerPlace() {
        return customerPlace;
    }

    public void setCustomerPlace(String customerPlace) {
        this.customerPlace = customerPlace;
    }

    public String getCustomerContactPerson() {
        return customerContactPerson;
    }

    public void setCustomerContactPerson(String customerContactPerson) {
        this.customerContactPerson = customerContactPerson;
    }

    public String getCustomerContactPhone() {
        return customerContactPhone;
    }

    public void setCustomerContactPhone(String customerContactPhone) {
        this.customerContactPhone = customerContactPhone;
    }

    public AddressType getCustomerAddressType() {
        return customerAddressType;
    }

    public void setCustomerAddressType(AddressType customerAddressType) {
        this.customerAddressType = customerAddressType;
    }

    public Language getCustomerLanguage() {
        return customerLanguage;
    }

    public void setCustomerLanguage(Language customerLanguage) {
        this.customerLanguage = customerLanguage;
    }

    public float getCustomerLatitude() {
        return customerLatitude;
    }

    public void setCustomerLatitude(float customerLatitude) {
        this.customerLatitude = customerLatitude;
    }

    public float getCustomerLongitude() {
        return customerLongitude;
    }

    public void setCustomerLongitude(float customerLongitude) {
        this.customerLongitude = customerLongitude;
    }

    public long getPlannedStartTime() {
        return plannedStartTime;
    }

    public void setPlannedStartTime(long plannedStartTime) {
        this.plannedStartTime = plannedStartTime;
    }

    public long getPlannedEndTime() {
        return plannedEndTime;
    }

    public void setPlannedEndTime(long plannedEndTime) {
        this.plannedEndTime = plannedEndTime;
    }

    /**
     * Returns 0 until set. The value is unrelated to getExecutionStartTimeString.
     */
    public long getExecutionStartTimeL() {
        return executionStartTimeL;
    }

    /**
     * Updates only the long field. The matching String field keeps its earlier value, or null.
     */
    public void setExecutionStartTimeL(long executionStartTimeL) {
        this.executionStartTimeL = executionStartTimeL;
    }

    public long getExecutionEndTimeL() {
        return executionEndTimeL;
    }

    public void setExecutionEndTimeL(long executionEndTimeL) {
        this.executionEndTimeL = executionEndTimeL;
    }

    /**
     * May return null, because this field has no initializer, unlike the other String fields.
     */
    public String getExecutionStartTimeString() {
        return executionStartTimeString;
    }

    /**
     * Accepts any string, including null, and does not parse it into the long field.
     */
    public void setExecutionStartTimeString(String executionStartTimeString) {
        this.executionStartTimeString = executionStartTimeString;
    }

    public String getExecutionEndTimeString() {
        return executionEndTimeString;
    }

    public void setExecutionEndTimeString(String executionEndTimeString) {
        this.executionEndTimeString = executionEndTimeString;
    }

    public long getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(long actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public long getActualEndTime() {
        return actualEndTime;
    }

    public void setActualEndTime(long actualEndTime) {
        this.actualEndTime = actualEndTime;
    }

    public int getConstructionAreaOrObject() {
        return constructionAreaOrObject;
    }

    public void setConstructionAreaOrObject(int constructionAreaOrObject) {
        this.constructionAreaOrObject = constructionAreaOrObject;
    }

    public int getConstructionAreaId() {
        return constructionAreaId;
    }

    public void setConstructionAreaId(int constructionAreaId) {
        this.constructionAreaId = constructionAreaId;
    }

    public String getConstructionAreaNr() {
        return constructionAreaNr;
    }

    public void setConstructionAreaNr(String constructionAreaNr) {
        this.constructionAreaNr = constructionAreaNr;
    }

    public String getConstructionAreaDescription() {
        return constructionAreaDescription;
    }

    public void setConstructionAreaDescription(String constructionAreaDescription) {
        this.constructionAreaDescription = constructionAreaDescription;
    }

    public String getConstructionAreaStreet() {
        return constructionAreaStreet;
    }

    public void setConstructionAreaStreet(String constructionAreaStreet) {
        this.constructionAreaStreet = constructionAreaStreet;
    }

    public String getConstructionAreaCountry() {
        return constructionAreaCountry;
    }

    public void setConstructionAreaCountry(String constructionAreaCountry) {
        this.constructionAreaCountry = constructionAreaCountry;
    }

    public String getConstructionAreaZip() {
        return constructionAreaZip;
    }

    public void setConstructionAreaZip(String constructionAreaZip) {
        this.constructionAreaZip = constructionAreaZip;
    }

    public String getConstructionAreaPlace() {
        return constructionAreaPlace;
    }

    public void setConstructionAreaPlace(String constructionAreaPlace) {
        this.constructionAreaPlace = constructionAreaPlace;
    }

    public String getConstructionCustomerReference() {
        return constructionCustomerReference;
    }

    public void setConstructionCustomerReference(String constructionCustomerReference) {
        this.constructionCustomerReference = constructionCustomerReference;
    }

    public int getConstructionAreaCostCenter() {
        return constructionAreaCostCenter;
    }

    public void setConstructionAreaCostCenter(int constructionAreaCostCenter) {
        this.constructionAreaCostCenter = constructionAreaCostCenter;
    }

    public String getConstructionAreaContactPerson() {
        return constructionAreaContactPerson;
    }

    public void setConstructionAreaContactPerson(String constructionAreaContactPerson) {
        this.constructionAreaContactPerson = constructionAreaContactPerson;
    }

    public String getConstructionAreaContactPhone() {
        return constructionAreaContactPhone;
    }

    public void setConstructionAreaContactPhone(String constructionAreaContactPhone) {
        this.constructionAreaContactPhone = constructionAreaContactPhone;
    }

    public double getConstructionAreaLongitude() {
        return constructionAreaLongitude;
    }

    public void setConstructionAreaLongitude(double constructionAreaLongitude) {
        this.constructionAreaLongitude = constructionAreaLongitude;
    }

    public double getConstructionAreaLatitude() {
        return constructionAreaLatitude;
    }

    public void setConstructionAreaLatitude(double constructionAreaLatitude) {
        this.constructionAreaLatitude = constructionAreaLatitude;
    }

    /**
     * Returns the live list, so changes made by the caller are visible through this model and
     * through any copy made by copy().
     */
    public List<String> getConstructionAreaTextlines() {
        return constructionAreaTextlines;
    }

    /**
     * Keeps the given list itself, not a copy. Passing null is accepted, and the getter will then
     * return null instead of an empty list.
     */
    public void setConstructionAreaTextlines(List<String> constructionAreaTextlines) {
        this.constructionAreaTextlines = constructionAreaTextlines;
    }

    public AddressType getConstructionAreaAddressType() {
        return constructionAreaAddressType;
    }

    public void setConstructionAreaAddressType(AddressType constructionAreaAddressType) {
        this.constructionAreaAddressType = constructionAreaAddressType;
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

    public String getDumpPlace() {
        return dumpPlace;
    }

    public void setDumpPlace(String dumpPlace) {
        this.dumpPlace = dumpPlace;
    }

    public String getDumpCountry() {
        return dumpCountry;
    }

    public void setDumpCountry(String dumpCountry) {
        this.dumpCountry = dumpCountry;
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

    public boolean isLoadAddressExists() {
        return loadAddressExists;
    }

    public void setLoadAddressExists(boolean loadAddressExists) {
        this.loadAddressExists = loadAddressExists;
    }

    public int getLoadAddressId() {
        return loadAddressId;
    }

    public void setLoadAddressId(int loadAddressId) {
        this.loadAddressId = loadAddressId;
    }

    public String getLoadName1() {
        return loadName1;
    }

    public void setLoadName1(String loadName1) {
        this.loadName1 = loadName1;
    }

    public String getLoadName2() {
        return loadName2;
    }

    public void setLoadName2(String loadName2) {
        this.loadName2 = loadName2;
    }

    public String getLoadStreet() {
        return loadStreet;
    }

    public void setLoadStreet(String loadStreet) {
        this.loadStreet = loadStreet;
    }

    public String getLoadCountry() {
        return loadCountry;
    }

    public void setLoadCountry(String loadCountry) {
        this.loadCountry = loadCountry;
    }

    public String getLoadZip() {
        return loadZip;
    }

    public void setLoadZip(String loadZip) {
        this.loadZip = loadZip;
    }

    public String getLoadPlace() {
        return loadPlace;
    }

    public void setLoadPlace(String loadPlace) {
        this.loadPlace = loadPlace;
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

    public void setLoadLatitude(float loadLatitude) {
        this.loadLatitude = loadLatitude;
    }

    public float getLoadLongitude() {
        return loadLongitude;
    }

    public void setLoadLongitude(float loadLongitude) {
        this.loadLongitude = loadLongitude;
    }

    public String getLoadContactPerson() {
        return loadContactPerson;
    }

    public void setLoadContactPerson(String loadContactPerson) {
        this.loadContactPerson = loadContactPerson;
    }

    public String getLoadContactPhone() {
        return loadContactPhone;
    }

    public void setLoadContactPhone(String loadContactPhone) {
        this.loadContactPhone = loadContactPhone;
    }

    public int getUnloadAddressId() {
        return unloadAddressId;
    }

    public void setUnloadAddressId(int unloadAddressId) {
        this.unloadAddressId = unloadAddressId;
    }

    public String getUnloadName1() {
        return unloadName1;
    }

    public void setUnloadName1(String unloadName1) {
        this.unloadName1 = unloadName1;
    }

    public String getUnloadName2() {
        return unloadName2;
    }

    public void setUnloadName2(String unloadName2) {
        this.unloadName2 = unloadName2;
    }

    public String getUnloadStreet() {
        return unloadStreet;
    }

    public void setUnloadStreet(String unloadStreet) {
        this.unloadStreet = unloadStreet;
    }

    public String getUnloadCountry() {
        return unloadCountry;
    }

    public void setUnloadCountry(String unloadCountry) {
        this.unloadCountry = unloadCountry;
    }

    public String getUnloadZip() {
        return unloadZip;
    }

    public void setUnloadZip(String unloadZip) {
        this.unloadZip = unloadZip;
    }

    public String getUnloadPlace() {
        return unloadPlace;
    }

    public void setUnloadPlace(String unloadPlace) {
        this.unloadPlace = unloadPlace;
    }

    public AddressType getUnloadAddressType() {
        return unloadAddressType;
    }

    public void setUnloadAddressType(AddressType unloadAddressType) {
        this.unloadAddressType = unloadAddressType;
    }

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

    public String getUnloadContactPerson() {
        return unloadContactPerson;
    }

    public void setUnloadContactPerson(String unloadContactPerson) {
        this.unloadContactPerson = unloadContactPerson;
    }

    public String getUnloadContactPhone() {
        return unloadContactPhone;
    }

    public void setUnloadContactPhone(String unloadContactPhone) {
        this.unloadContactPhone = unloadContactPhone;
    }

    public int getRouteNr() {
        return routeNr;
    }

    public void setRouteNr(int routeNr) {
        this.routeNr = routeNr;
    }

    public String getRouteText() {
        return routeText;
    }

    public void setRouteText(String routeText) {
        this.routeText = routeText;
    }

    public String getRouteDescription1() {
        return routeDescription1;
    }

    public void setRouteDescription1(String routeDescription1) {
        this.routeDescription1 = routeDescription1;
    }

    public String getRouteDescription2() {
        return routeDescription2;
    }

    public void setRouteDescription2(String routeDescription2) {
        this.routeDescription2 = routeDescription2;
    }

    public boolean isSkipOrder() {
        return skipOrder;
    }

    public void setSkipOrder(boolean skipOrder) {
        this.skipOrder = skipOrder;
    }

    public String getSkipNr() {
        return skipNr;
    }

    public void setSkipNr(String skipNr) {
        this.skipNr = skipNr;
    }

    public String getSkipType() {
        return skipType;
    }

    public void setSkipType(String skipType) {
        this.skipType = skipType;
    }

    public String getSkipTypeDescription() {
        return skipTypeDescription;
    }

    public void setSkipTypeDescription(String skipTypeDescription) {
        this.skipTypeDescription = skipTypeDescription;
    }

    public int getNumberOfSkips() {
        return numberOfSkips;
    }

    public void setNumberOfSkips(int numberOfSkips) {
        this.numberOfSkips = numberOfSkips;
    }

    public String getSkipMovementType() {
        return skipMovementType;
    }

    public void setSkipMovementType(String skipMovementType) {
        this.skipMovementType = skipMovementType;
    }

    /**
     * Returns only the stored counter. It does not compute text.size().
     */
    public int getNumberOfTextLines() {
        return numberOfTextLines;
    }

    /**
     * No check against the text list. A value larger than the list size, or a negative one, is
     * stored as given.
     */
    public void setNumberOfTextLines(int numberOfTextLines) {
        this.numberOfTextLines = numberOfTextLines;
    }

    /**
     * Returns the live text list. Appending to it does not update numberOfTextLines.
     */
    public List<String> getText() {
        return text;
    }

    /**
     * Replaces the list reference without touching numberOfTextLines. A null argument makes
     * getText return null afterwards.
     */
    public void setText(List<String> text) {
        this.text = text;
    }

    public int getNumberOfEfforts() {
        return numberOfEfforts;
    }

    public void setNumberOfEfforts(int numberOfEfforts) {
        this.numberOfEfforts = numberOfEfforts;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isVehicleExists() {
        return vehicleExists;
    }

    public void setVehicleExists(boolean vehicleExists) {
        this.vehicleExists = vehicleExists;
    }

    /**
     * Returns the short as stored. A value set through a wrapped cast, such as -25536, is returned
     * as that negative number.
     */
    public short getVehicleNr() {
        return vehicleNr;
    }

    /**
     * The short parameter forces int callers to cast, and an out-of-range int wraps silently
     * instead of failing.
     */
    public void setVehicleNr(short vehicleNr) {
        this.vehicleNr = vehicleNr;
    }

    public String getVehicleDescription() {
        return vehicleDescription;
    }

    public void setVehicleDescription(String vehicleDescription) {
        this.vehicleDescription = vehicleDescription;
    }

    public String getVehiclePoliceNr() {
        return vehiclePoliceNr;
    }

    public void setVehiclePoliceNr(String vehiclePoliceNr) {
        this.vehiclePoliceNr = vehiclePoliceNr;
    }

    public String getVehicleInventoryNr() {
        return vehicleInventoryNr;
    }

    public void setVehicleInventoryNr(String vehicleInventoryNr) {
        this.vehicleInventoryNr = vehicleInventoryNr;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public boolean isTrailerExists() {
        return trailerExists;
    }

    public void setTrailerExists(boolean trailerExists) {
        this.trailerExists = trailerExists;
    }

    public short getTrailerNr() {
        return trailerNr;
    }

    public void setTrailerNr(short trailerNr) {
        this.trailerNr = trailerNr;
    }

    public String getTrailerDescription() {
        return trailerDescription;
    }

    public void setTrailerDescription(String trailerDescription) {
        this.trailerDescription = trailerDescription;
    }

    public String getTrailerPoliceNr() {
        return trailerPoliceNr;
    }

    public void setTrailerPoliceNr(String trailerPoliceNr) {
        this.trailerPoliceNr = trailerPoliceNr;
    }

    public boolean isDriverExists() {
        return driverExists;
    }

    public void setDriverExists(boolean driverExists) {
        this.driverExists = driverExists;
    }

    public short getDriverNr() {
        return driverNr;
    }

    public void setDriverNr(short driverNr) {
        this.driverNr = driverNr;
    }

    public String getDriverForename() {
        return driverForename;
    }

    public void setDriverForename(String driverForename) {
        this.driverForename = driverForename;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverSignature() {
        return driverSignature;
    }

    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
    }

    public String getCoDriverName() {
        return coDriverName;
    }

    public void setCoDriverName(String coDriverName) {
        this.coDriverName = coDriverName;
    }

    public String getCoDriver2Name() {
        return coDriver2Name;
    }

    public void setCoDriver2Name(String coDriver2Name) {
        this.coDriver2Name = coDriver2Name;
    }

    public String getDriverNote() {
        return driverNote;
    }

    public void setDriverNote(String driverNote) {
        this.driverNote = driverNote;
    }

    public String getDriverInternalNote() {
        return driverInternalNote;
    }

    public void setDriverInternalNote(String driverInternalNote) {
        this.driverInternalNote = driverInternalNote;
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
     * Live list reference, shared with any copy() result, just like the text and construction area
     * lists.
     */
    public List<String> getPayload() {
        return payload;
    }

    /**
     * Stores the reference as given. A later change to the caller's list is visible here.
     */
    public void setPayload(List<String> payload) {
        this.payload = payload;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Returns true on a fresh instance, because the field is initialized to true.
     */
    public boolean isPrintLoadTimes() {
        return printLoadTimes;
    }

    public void setPrintLoadTimes(boolean printLoadTimes) {
        this.printLoadTimes = printLoadTimes;
    }

    public boolean isPrintUnloadTimes() {
        return printUnloadTimes;
    }

    public void setPrintUnloadTimes(boolean printUnloadTimes) {
        this.printUnloadTimes = printUnloadTimes;
    }

    public int getKm() {
        return km;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public boolean isSignatureConditionally() {
        return signatureConditionally;
    }

    public void setSignatureConditionally(boolean signatureConditionally) {
        this.signatureConditionally = signatureConditionally;
    }

    public boolean isSignatureCustomerNotPresent() {
        return signatureCustomerNotPresent;
    }

    public void setSignatureCustomerNotPresent(boolean signatureCustomerNotPresent) {
        this.signatureCustomerNotPresent = signatureCustomerNotPresent;
    }
    public boolean isSignatureReceivingRefused() {
        return signatureReceivingRefused;
    }

    public void setSignatureReceivingRefused(boolean signatureReceivingRefused) {
        this.signatureReceivingRefused = signatureReceivingRefused;
    }

    public boolean isSignatureDriveOn() {
        return signatureDriveOn;
    }

    public void setSignatureDriveOn(boolean signatureDriveOn) {
        this.signatureDriveOn = signatureDriveOn;
    }

    /**
     * Returns 0 until set, and is independent of isSignatureDriveOn.
     */
    public short getSignatureDriveOnId() {
        return signatureDriveOnId;
    }

    public void setSignatureDriveOnId(short signatureDriveOnId) {
        this.signatureDriveOnId = signatureDriveOnId;
    }

    public boolean isSignaturePending() {
        return signaturePending;
    }

    public void setSignaturePending(boolean signaturePending) {
        this.signaturePending = signaturePending;
    }

    public String getSignatureNote() {
        return signatureNote;
    }

    public void setSignatureNote(String signatureNote) {
        this.signatureNote = signatureNote;
    }

    public boolean isCopyInvoice() {
        return copyInvoice;
    }

    public void setCopyInvoice(boolean copyInvoice) {
        this.copyInvoice = copyInvoice;
    }

    public String getCopyInvoiceEmailAddress() {
        return copyInvoiceEmailAddress;
    }

    public void setCopyInvoiceEmailAddress(String copyInvoiceEmailAddress) {
        this.copyInvoiceEmailAddress = copyInvoiceEmailAddress;
    }

    public String getResonsiblePerson() {
        return resonsiblePerson;
    }

    public void setResonsiblePerson(String resonsiblePerson) {
        this.resonsiblePerson = resonsiblePerson;
    }

    public int getMandatorNr() {
        return mandatorNr;
    }

    public void setMandatorNr(int mandatorNr) {
        this.mandatorNr = mandatorNr;
    }

    public String getMandatorDescription() {
        return mandatorDescription;
    }

    public void setMandatorDescription(String mandatorDescription) {
        this.mandatorDescription = mandatorDescription;
    }

    public int getNumberOfAxis1029() {
        return numberOfAxis1029;
    }

    public void setNumberOfAxis1029(int numberOfAxis1029) {
        this.numberOfAxis1029 = numberOfAxis1029;
    }

    public String getDumpDescription1023() {
        return dumpDescription1023;
    }

    public void setDumpDescription1023(String dumpDescription1023) {
        this.dumpDescription1023 = dumpDescription1023;
    }

    public String getMaterialtypeDescription1023() {
        return materialtypeDescription1023;
    }

    public void setMaterialtypeDescription1023(String materialtypeDescription1023) {
        this.materialtypeDescription1023 = materialtypeDescription1023;
    }

    public String getMaterialtypeUnitDescription1023() {
        return materialtypeUnitDescription1023;
    }

    public void setMaterialtypeUnitDescription1023(String materialtypeUnitDescription1023) {
        this.materialtypeUnitDescription1023 = materialtypeUnitDescription1023;
    }

    public String getVehicleType1023() {
        return vehicleType1023;
    }

    public void setVehicleType1023(String vehicleType1023) {
        this.vehicleType1023 = vehicleType1023;
    }

    public String getSpecialAddition1023() {
        return specialAddition1023;
    }

    public void setSpecialAddition1023(String specialAddition1023) {
        this.specialAddition1023 = specialAddition1023;
    }

    public short getNumberOfMovements1023() {
        return numberOfMovements1023;
    }

    /**
     * Takes a short, so callers with an int count must cast. (short) 33000 becomes -32536.
     */
    public void setNumberOfMovements1023(short numberOfMovements1023) {
        this.numberOfMovements1023 = numberOfMovements1023;
    }

    public String getOrderQuantityUnit1023() {
        return orderQuantityUnit1023;
    }

    public void setOrderQuantityUnit1023(String orderQuantityUnit1023) {
        this.orderQuantityUnit1023 = orderQuantityUnit1023;
    }

    public float getOrderQuantity1023() {
        return orderQuantity1023;
    }

    /**
     * Does not update the total. The quantity and the total must be set separately.
     */
    public void setOrderQuantity1023(float orderQuantity1023) {
        this.orderQuantity1023 = orderQuantity1023;
    }

    public float getOrderQuantityTotal1023() {
        return orderQuantityTotal1023;
    }

    /**
     * Stores the total as given. No sum over quantities or movements is done here.
     */
    public void setOrderQuantityTotal1023(float orderQuantityTotal1023) {
        this.orderQuantityTotal1023 = orderQuantityTotal1023;
    }

    public boolean isWithoutDump1023() {
        return withoutDump1023;
    }

    public void setWithoutDump1023(boolean withoutDump1023) {
        this.withoutDump1023 = withoutDump1023;
    }

    public long getStartTime1023() {
        return startTime1023;
    }

    public void setStartTime1023(long startTime1023) {
        this.startTime1023 = startTime1023;
    }

    public long getEndTime1023() {
        return endTime1023;
    }

    public void setEndTime1023(long endTime1023) {
        this.endTime1023 = endTime1023;
    }

    public String getMwstNr1023() {
        return mwstNr1023;
    }

    public void setMwstNr1023(String mwstNr1023) {
        this.mwstNr1023 = mwstNr1023;
    }

    public int getLsvaKm1023() {
        return lsvaKm1023;
    }

    public void setLsvaKm1023(int lsvaKm1023) {
        this.lsvaKm1023 = lsvaKm1023;
    }

    public String getReference1120() {
        return reference1120;
    }

    public void setReference1120(String reference1120) {
        this.reference1120 = reference1120;
    }

    public String getPurchaser1947() {
        return purchaser1947;
    }

    public void setPurchaser1947(String purchaser1947) {
        this.purchaser1947 = purchaser1947;
    }

    public int getDumpNr1024() {
        return dumpNr1024;
    }

    public void setDumpNr1024(int dumpNr1024) {
        this.dumpNr1024 = dumpNr1024;
    }

    public String getDeliveryNoteNr1024() {
        return deliveryNoteNr1024;
    }

    public void setDeliveryNoteNr1024(String deliveryNoteNr1024) {
        this.deliveryNoteNr1024 = deliveryNoteNr1024;
    }

    public boolean isChargingOfCustomer() {
        return chargingOfCustomer;
    }

    public void setChargingOfCustomer(boolean chargingOfCustomer) {
        this.chargingOfCustomer = chargingOfCustomer;
    }

    public String getMaterialDescription1014() {
        return materialDescription1014;
    }

    public void setMaterialDescription1014(String materialDescription1014) {
        this.materialDescription1014 = materialDescription1014;
    }

    public float getDumpContent1014() {
        return dumpContent1014;
    }

    public void setDumpContent1014(float dumpContent1014) {
        this.dumpContent1014 = dumpContent1014;
    }

    public boolean isWeighing1014() {
        return weighing1014;
    }

    public void setWeighing1014(boolean weighing1014) {
        this.weighing1014 = weighing1014;
    }

    public String getDeliveryNote1088() {
        return deliveryNote1088;
    }

    public void setDeliveryNote1088(String deliveryNote1088) {
        this.deliveryNote1088 = deliveryNote1088;
    }

    public String getVehicleGroupDescription1091() {
        return vehicleGroupDescription1091;
    }

    public void setVehicleGroupDescription1091(String vehicleGroupDescription1091) {
        this.vehicleGroupDescription1091 = vehicleGroupDescription1091;
    }

    public boolean isProMobil1326() {
        return proMobil1326;
    }

    public void setProMobil1326(boolean proMobil1326) {
        this.proMobil1326 = proMobil1326;
    }

    public String getExecutionText() {
        return executionText;
    }

    public void setExecutionText(String executionText) {
        this.executionText = executionText;
    }

    public String getPayload1743() {
        return payload1743;
    }

    public void setPayload1743(String payload1743) {
        this.payload1743 = payload1743;
    }

    public String getEvaluation1344() {
        return evaluation1344;
    }

    public void setEvaluation1344(String evaluation1344) {
        this.evaluation1344 = evaluation1344;
    }

    public int getCopiedFromOrderNr() {
        return copiedFromOrderNr;
    }

    /**
     * Plain store. copy() does not call this, so a copied order keeps the source's value until the
     * caller sets it.
     */
    public void setCopiedFromOrderNr(int copiedFromOrderNr) {
        this.copiedFromOrderNr = copiedFromOrderNr;
    }

    public int getCurrentRide() {
        return currentRide;
    }

    /**
     * Leaves the per-run finished flags as they are. Clear them through their own setters if they
     * belong to the previous ride.
     */
    public void setCurrentRide(int currentRide) {
        this.currentRide = currentRide;
    }

    public OrderState getState() {
        return state;
    }

    /**
     * Any OrderState, including null, is accepted. No transition from the current state is
     * checked.
     */
    public void setState(OrderState state) {
        this.state = state;
    }

    public DetailState getDetailState() {
        return detailState;
    }

    /**
     * Overwrites detailState only. The previous value is lost unless the caller has first stored
     * it in one of the "before" fields.
     */
    public void setDetailState(DetailState detailState) {
        this.detailState = detailState;
    }

    public DetailState getDetailStateBeforeInterruption() {
        return detailStateBeforeInterruption;
    }

    /**
     * Stores the given state for later reads. It does not change detailState itself.
     */
    public void setDetailStateBeforeInterruption(DetailState detailStateBeforeInterruption) {
        this.detailStateBeforeInterruption = detailStateBeforeInterruption;
    }

    public DetailState getDetailStateBeforeWaitTime() {
        return detailStateBeforeWaitTime;
    }

    /**
     * Like the other "before" setters, this only stores the value. Restoring it into detailState
     * is done by callers through setDetailState.
     */
    public void setDetailStateBeforeWaitTime(DetailState detailStateBeforeWaitTime) {
        this.detailStateBeforeWaitTime = detailStateBeforeWaitTime;
    }

    public DetailState getDetailStateBeforePauseTime() {
        return detailStateBeforePauseTime;
    }

    public void setDetailStateBeforePauseTime(DetailState detailStateBeforePauseTime) {
        this.detailStateBeforePauseTime = detailStateBeforePauseTime;
    }

    public DetailState getDetailStateBeforeCraneTime() {
        return detailStateBeforeCraneTime;
    }

    public void setDetailStateBeforeCraneTime(DetailState detailStateBeforeCraneTime) {
        this.detailStateBeforeCraneTime = detailStateBeforeCraneTime;
    }


    public boolean isLoadFinishedCurrentRun() {
        return loadFinishedCurrentRun;
    }

    /**
     * Stored independently of currentRide and of the unload flag. Both finished flags can be true
     * at the same time.
     */
    public void setLoadFinishedCurrentRun(boolean loadFinishedCurrentRun) {
        this.loadFinishedCurrentRun = loadFinishedCurrentRun;
    }

    public boolean isUnloadFinishedCurrentRun() {
        return unloadFinishedCurrentRun;
    }

    /**
     * Nothing here ties this flag to the load flag. Setting unload finished does not require load
     * to be finished first.
     */
    public void setUnloadFinishedCurrentRun(boolean unloadFinishedCurrentRun) {
        this.unloadFinishedCurrentRun = unloadFinishedCurrentRun;
    }

    public boolean isDeliveryReciptAfterOrderFinishedSent() {
        return deliveryReciptAfterOrderFinishedSent;
    }

    /**
     * Defaults to false and changes only through this setter. copy() carries the current value
     * over to the copy.
     */
    public void setDeliveryReciptAfterOrderFinishedSent(boolean deliveryReciptAfterOrderFinishedSent) {
        this.deliveryReciptAfterOrderFinishedSent = deliveryReciptAfterOrderFinishedSent;
    }
}
