/*
 * Holds the application's user settings in one mutable bean, grouped into default, net, time,
 * functional and lsva settings. Every getter returns its field and every setter assigns it as
 * given, without validation, conversion or dependency between fields, so rules such as a password
 * only mattering when its flag is set must be applied by callers. A new instance starts with empty
 * strings, zeros and false throughout; id has no initializer and so is 0 by the language default.
 */
package ch.dornevik.xmobile.databasehandler.model;

/**
 * this model field contains the users settings of the application
 */
@SuppressWarnings({"RedundantSuppression", "RedundantIfStatement"})
public class SettingsModel {

    /**
     * variables
     */
    private long id;
    // nr is an int kept apart from the long id; nothing here derives one from the other.
    private int nr = 0;

    // default settings
    private String imei = "";
    // deviceVersion and profileVersion are plain ints starting at 0; nothing here compares or
    // increments them.
    private int deviceVersion = 0;
    private int profileVersion = 0;
    private int mandator = 0;
    private int personalNr = 0;

    // net settings
    private String serverIp = "";
    // Starts at 0; setServerPort stores any int as given, negative values included.
    private int serverPort = 0;
    private boolean tls = false;
    // optionsWithPassword and optionsPassword are separate fields; clearing the flag leaves the
    // stored password unchanged.
    private boolean optionsWithPassword = false;
    private String optionsPassword = "";

    // time settings
    private int timeEdition = 0;
    private boolean stampMultiPerson = false;
    private boolean stampMultiPersonWithoutPin = false;
    private boolean stampWithGpsCoordinate = false;
    private boolean stampProject = false;
    private boolean timeShowOvertime = false;
    private boolean timeShowVacation = false;
    // timeProjectMust and projectNr are stored independently, so projectNr stays 0 unless set,
    // even when the flag is true.
    private boolean timeProjectMust = false;
    private int projectNr = 0;
    private boolean timeExpenses = false;

    // functional settings
    private boolean timerecording = false;
    private boolean timerecordingList = false;
    private boolean absences = false;
    private boolean expenses = false;

    // lsva
    private boolean lsvaEnabled = false;
    private String lsvaDeclarationUrl = "";
    private String lsvaSftpUser = "";
    private String lsvaSftpPassword = "";
    private String lsvaStammNr = "";

    /**
     * getter/setter
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public String getImei() {
        return imei;
    }

    // imei is stored as a String, default empty, without format checks.
    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getProfileVersion() {
        return profileVersion;
    }

    public void setProfileVersion(int profileVersion) {
        this.profileVersion = profileVersion;
    }

    public int getMandator() {
        return mandator;
    }

    public void setMandator(int mandator) {
        this.mandator = mandator;
    }

    public int getPersonalNr() {
        return personalNr;
    }

    public void setPersonalNr(int personalNr) {
        this.personalNr = personalNr;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isTls() {
        return tls;
    }

    // Only stores the flag; how it affects the connection is decided outside this class.
    public void setTls(boolean tls) {
        this.tls = tls;
    }

    public boolean isOptionsWithPassword() {
        return optionsWithPassword;
    }

    public void setOptionsWithPassword(boolean optionsWithPassword) {
        this.optionsWithPassword = optionsWithPassword;
    }

    public String getOptionsPassword() {
        return optionsPassword;
    }

    // Like the lsva password, the value is held exactly as passed in.
    public void setOptionsPassword(String optionsPassword) {
        this.optionsPassword = optionsPassword;
    }

    public int getTimeEdition() {
        return timeEdition;
    }

    public void setTimeEdition(int timeEdition) {
        this.timeEdition = timeEdition;
    }

    public boolean isStampMultiPerson() {
        return stampMultiPerson;
    }

    // stampMultiPerson and stampMultiPersonWithoutPin are independent; setting the second to true
    // does not set the first.
    public void setStampMultiPerson(boolean stampMultiPerson) {
        this.stampMultiPerson = stampMultiPerson;
    }

    public boolean isStampMultiPersonWithoutPin() {
        return stampMultiPersonWithoutPin;
    }

    public void setStampMultiPersonWithoutPin(boolean stampMultiPersonWithoutPin) {
        this.stampMultiPersonWithoutPin = stampMultiPersonWithoutPin;
    }

    public boolean isStampWithGpsCoordinate() {
        return stampWithGpsCoordinate;
    }

    // Only the flag is kept here; no coordinates are stored in this model.
    public void setStampWithGpsCoordinate(boolean stampWithGpsCoordinate) {
        this.stampWithGpsCoordinate = stampWithGpsCoordinate;
    }

    public boolean isStampProject() {
        return stampProject;
    }

    public void setStampProject(boolean stampProject) {
        this.stampProject = stampProject;
    }

    public boolean isTimeShowOvertime() {
        return timeShowOvertime;
    }

    public void setTimeShowOvertime(boolean timeShowOvertime) {
        this.timeShowOvertime = timeShowOvertime;
    }

    public boolean isTimeShowVacation() {
        return timeShowVacation;
    }

    public void setTimeShowVacation(boolean timeShowVacation) {
        this.timeShowVacation = timeShowVacation;
    }

    public boolean isTimeProjectMust() {
        return timeProjectMust;
    }

    public void setTimeProjectMust(boolean timeProjectMust) {
        this.timeProjectMust = timeProjectMust;
    }

    public int getProjectNr() {
        return projectNr;
    }

    public void setProjectNr(int projectNr) {
        this.projectNr = projectNr;
    }

    public boolean isTimeExpenses() {
        return timeExpenses;
    }

    public void setTimeExpenses(boolean timeExpenses) {
        this.timeExpenses = timeExpenses;
    }

    public boolean isTimerecording() {
        return timerecording;
    }

    public void setTimerecording(boolean timerecording) {
        this.timerecording = timerecording;
    }

    public boolean isTimerecordingList() {
        return timerecordingList;
    }

    public void setTimerecordingList(boolean timerecordingList) {
        this.timerecordingList = timerecordingList;
    }

    public boolean isAbsences() {
        return absences;
    }

    public void setAbsences(boolean absences) {
        this.absences = absences;
    }

    public boolean isExpenses() {
        return expenses;
    }

    public void setExpenses(boolean expenses) {
        this.expenses = expenses;
    }

    public boolean isLsvaEnabled() {
        return lsvaEnabled;
    }

    // Turning the flag off does not reset lsvaDeclarationUrl or the sftp fields.
    public void setLsvaEnabled(boolean lsvaEnabled) {
        this.lsvaEnabled = lsvaEnabled;
    }

    public String getLsvaDeclarationUrl() {
        return lsvaDeclarationUrl;
    }

    public void setLsvaDeclarationUrl(String lsvaDeclarationUrl) {
        this.lsvaDeclarationUrl = lsvaDeclarationUrl;
    }

    public String getLsvaSftpUser() {
        return lsvaSftpUser;
    }

    public void setLsvaSftpUser(String lsvaSftpUser) {
        this.lsvaSftpUser = lsvaSftpUser;
    }

    public String getLsvaSftpPassword() {
        return lsvaSftpPassword;
    }

    // Stores the string as given, with no encoding or transformation, and getLsvaSftpPassword
    // returns that same value.
    public void setLsvaSftpPassword(String lsvaSftpPassword) {
        this.lsvaSftpPassword = lsvaSftpPassword;
    }

    public String getLsvaStammNr() {
        return lsvaStammNr;
    }

    // lsvaStammNr is a String, so leading zeros or letters are kept as given.
    public void setLsvaStammNr(String lsvaStammNr) {
        this.lsvaStammNr = lsvaStammNr;
    }


}
