/*
 * Holds one stop of a tour: several integer identifiers (stationId, tourId, position,
 * dispoOrderServerId, station), a MovementType, an address block with phone, a long time,
 * signature details, invoice-copy settings and three StationState values. Each field has a getter
 * and setter with no validation and no checks across fields. Besides the current state,
 * stateBeforeWaittime and stateBeforePause are kept as separate fields. setState does not touch
 * them; each changes only through its own setter.
 */
package ch.dornevik.xmobile.databasehandler.model;

import ch.dornevik.xmobile.module.dispo.enums.MovementType;
import ch.dornevik.xmobile.module.dispo.enums.StationState;

public class DispoTourStationModel {
    private long id;
    private int stationId;
    private int tourId;
    /**
     * A plain int with no range check; the class does not keep positions unique or ordered within
     * a tour.
     */
    private int position;
    private MovementType movementType;
    private int dispoOrderServerId;
    private int station;
    private String name;
    private String name2;
    private String street;
    private String zip;
    private String place;
    private String country;
    private String phone;
    private long time;
    /**
     * The three signature flags are independent booleans, so more than one can be true at once,
     * and no flag is tied to signatureNote.
     */
    private boolean signatureConditionally;
    private boolean signatureCustomerNotPresent;
    private boolean signatureReceivingRefused;
    private String signatureNote;
    private boolean signaturePending;
    /**
     * copyInvoice and copyInvoiceEmailAddress are not linked: copyInvoice can be true while the
     * address is still the empty default.
     */
    private boolean copyInvoice;
    private String copyInvoiceEmailAddress;
    private StationState state;
    /**
     * Starts at UNDEFINED beside the current state; no method other than setStateBeforeWaittime
     * assigns it after construction.
     */
    private StationState stateBeforeWaittime;
    private StationState stateBeforePause;

    /**
     * Every field except id gets a neutral value: ints and time 0, strings empty, booleans false,
     * and MovementType plus all three StationState fields UNDEFINED; id keeps Java's default 0.
     */
    public DispoTourStationModel() {

        stationId = 0;
        tourId = 0;
        position = 0;
        movementType = MovementType.UNDEFINED;
        dispoOrderServerId = 0;
        station = 0;
        name = "";
        name2 = "";
        street = "";
        zip = "";
        place = "";
        country = "";
        phone = "";
        time = 0;
        signatureConditionally = false;
        signatureCustomerNotPresent = false;
        signatureReceivingRefused = false;
        signatureNote = "";
        signaturePending = false;
        copyInvoice = false;
        copyInvoiceEmailAddress = "";
        state = StationState.UNDEFINED;
        stateBeforeWaittime = StationState.UNDEFINED;
        stateBeforePause = StationState.UNDEFINED;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public int getTourId() {
        return tourId;
    }

    public void setTourId(int tourId) {
        this.tourId = tourId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MovementType getMovementType() {
        return movementType;
    }

    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public int getDispoOrderServerId() {
        return dispoOrderServerId;
    }

    public void setDispoOrderServerId(int dispoOrderServerId) {
        this.dispoOrderServerId = dispoOrderServerId;
    }

    public int getStation() {
        return station;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public String getName() {
        return name;
    }

    /**
     * Name and address strings are stored unchanged by their setters, so null replaces the
     * empty-string default and reaches any caller of the getter.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public String getSignatureNote() {
        return signatureNote;
    }

    public void setSignatureNote(String signatureNote) {
        this.signatureNote = signatureNote;
    }

    public boolean isSignaturePending() {
        return signaturePending;
    }

    public void setSignaturePending(boolean signaturePending) {
        this.signaturePending = signaturePending;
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

    /**
     * Stored as given; the string is checked neither for address format nor for null.
     */
    public void setCopyInvoiceEmailAddress(String copyInvoiceEmailAddress) {
        this.copyInvoiceEmailAddress = copyInvoiceEmailAddress;
    }

    public StationState getState() {
        return state;
    }

    /**
     * Replaces only the current state. stateBeforeWaittime and stateBeforePause keep what they
     * held, so recording the earlier state takes a call to the matching setter before this one,
     * for example setStateBeforePause(getState()) followed by setState(newState).
     */
    public void setState(StationState state) {
        this.state = state;
    }

    public StationState getStateBeforeWaittime() {
        return stateBeforeWaittime;
    }

    public void setStateBeforeWaittime(StationState stateBeforeWaittime) {
        this.stateBeforeWaittime = stateBeforeWaittime;
    }

    public StationState getStateBeforePause() {
        return stateBeforePause;
    }

    public void setStateBeforePause(StationState stateBeforePause) {
        this.stateBeforePause = stateBeforePause;
    }
}
