package ch.dornevik.xmobile.threads.socket;

import android.content.Context;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.module.Login;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.timerecording.enums.Edition;
import ch.dornevik.xmobile.transfer.Settings;
import java.util.concurrent.TimeUnit;

/**
 * Reads the settings package (101) from the socket, stores each entry through Settings, and
 * acknowledges it.
 */
public class ProtocolHandler extends SocketHandler {

    private final Context context;

    /**
     * This version gates how AnmeldungFahrzeugFix and RDL_IntervallDC are parsed, so it has to be
     * set before a settings package is read.
     */
    private String protocolVersionToSpeak = "";

    /**
     * Empfang des Pakets Settings(101)
     *
     * @throws Exception Socket-Fehler
     */
    private void receiveSettingsPackage() throws Exception {
        // The checksum comes before the first entry and is only echoed back in the acknowledge;
        // the entries are never checked against it.
        byte checksum = readByte();

        // An empty package, one whose first key is already "ENDE", changes nothing but is still
        // acknowledged and still fires the settings-changed broadcast.
        String entry = readString();
        boolean restartNecessary = false;
        // These values are captured before any entry is applied, so the checks after the loop
        // compare old against new even though the setters overwrite the stored values as they go.
        String ip1 = Settings.getServerIP1(context);
        String ip2 = Settings.getServerIP2(context);
        String port = Settings.getServerPort(context);
        boolean loginVehicle = Settings.isLoginVehicle(context);
        int loginVehicleFix = Settings.getLoginVehicleFix(context);
        // Every key is followed by exactly one value string, and the value is read for every key,
        // unknown ones included, so the stream stays aligned on key/value pairs.
        while (!entry.equals("ENDE")) {
            // If a numeric value fails to parse, Integer.parseInt throws and the method exits with
            // no acknowledge. Entries applied before that point stay stored.
            String value = readString();

            switch (entry) {
                case "ServerIP1":
                    // The value is trimmed before it is stored and compared, so surrounding
                    // whitespace alone never forces a restart.
                    value = value.trim();
                    Settings.setServerIP1(context, value);
                    // The flag only accumulates. The new address is saved at once, and the restart
                    // is signalled only after the whole package has been read and acknowledged.
                    restartNecessary = restartNecessary || !ip1.equals(value);
                    break;

                case "ServerIP2":
                    value = value.trim();
                    Settings.setServerIP2(context, value);
                    restartNecessary = restartNecessary || !ip2.equals(value);
                    break;

                case "ServerPort":
                    value = value.trim();
                    Settings.setServerPort(context, value);
                    restartNecessary = restartNecessary || !port.equals(value);
                    break;

                case "GPRSExtern":
                    Settings.setGPRSExtern(context, Boolean.parseBoolean(value));
                    break;

                case "IntervallGPS":
                    // The value is sent in seconds and stored in milliseconds, e.g. 30 becomes
                    // 30000. Values above 2147483 overflow int.
                    Settings.setGPSInterval(context, Integer.parseInt(value) * 1000);
                    break;

                case "IntervallGPS_Roaming":
                    // Converted from seconds to milliseconds, the same as IntervallGPS.
                    Settings.setGPSIntervalRoaming(context, Integer.parseInt(value) * 1000);
                    break;

                case "GPS_OffBatterie":
                    Settings.setGPSOffBatterie(context, Boolean.parseBoolean(value));
                    break;

                case "OhneGPS":
                    Settings.setWithoutGPS(context, Boolean.parseBoolean(value));
                    break;

                case "OhneRoaming":
                    Settings.setOhneRoaming(context, Boolean.parseBoolean(value));
                    break;

                case "GPSVerzoegerung":
                    Settings.setGPSVerzoegerung(context, Integer.parseInt(value));
                    break;

                case "GPSWaitForEvent":
                    Settings.setGPSWaitForEvent(context, Boolean.parseBoolean(value));
                    break;

                case "GeraeteVersion":
                    Settings.setGeraeteVersion(context, Integer.parseInt(value));
                    break;

                case "ProfilVersion":
                    Settings.setProfilVersion(context, Integer.parseInt(value));
                    break;

                case "GeraeteId": // DeviceId
                    Settings.setDeviceId(context, Integer.parseInt(value));
                    break;

                case "Entwicklermodus":
                    Settings.setEntwicklerModus(context, Boolean.parseBoolean(value));
                    break;

                case "IntervallKeepAlive":
                    Settings.setIntervallKeepAlive(context, Integer.parseInt(value));
                    break;

                case "IntervallGPRS":
                    Settings.setIntervallGPRS(context, Integer.parseInt(value));
                    break;

                case "RecordDistance":
                    Settings.setRecordDistance(context, Boolean.parseBoolean(value));
                    break;

                case "MobileZeiterfassung":
                    Settings.setTimerecordingVersion(context, Edition.getEdition(Integer.parseInt(value)));
                    break;

                case "ZeiterfassungMitGPS":
                    Settings.setTimerecordingWithGPS(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungMitProjekt":
                    Settings.setTimerecordingWithProject(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungZwingendMitProjekt":
                    Settings.setTimerecordingWithProjectMandatory(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungMitPasswort":
                    Settings.setTimerecordingWithPassword(context, Boolean.parseBoolean(value));
                    break;

                case "ZeiterfassungAusAuftrag":
                    Settings.setOrderTimerecordingEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "MitMandanten":
                    Settings.setWithMandator(context, Boolean.parseBoolean(value));
                    break;

                case "Mandant":
                    Settings.setMandator(context, Integer.parseInt(value));
                    break;

                case "ZeiterfassungMitMultiPerson":
                    Settings.setTimerecordingWithMultiPerson(context, Boolean.parseBoolean(value));
                    break;

                case "StartMitternacht":
                    Settings.setStartMitternacht(context, Boolean.parseBoolean(value));
                    break;

                case "NightModeAuto":
                    Settings.setNightModeAuto(context, Boolean.parseBoolean(value));
                    break;

                case "BeendenMitPasswort":
                    Settings.setExitPasswordEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "BeendenPasswort":
                    // Passwords are stored exactly as received, without trimming.
                    Settings.setExitPassword(context, value);
                    break;

                case "UnterschrKdOblig":
                    Settings.setSignatureObligatory(context, Boolean.parseBoolean(value));
                    break;

                case "AuftragNachAbschlussNichtVeraenderbar":
                    Settings.setOrderAfterFinishNotMutable(context, Boolean.parseBoolean(value));
                    break;

                case "OptionenMitPasswort":
                    Settings.setSettingsPasswordEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "OptionenPasswort":
                    Settings.setSettingsPassword(context, value);
                    break;

                case "AnmeldungFahrzeug":
                    Settings.setLoginVehicle(context, Boolean.parseBoolean(value));
                    break;

                case "AnmeldungFahrzeugFix":
                    // From protocol 1.01.08 on, the value may carry text after a space, and only
                    // the first token is parsed. For example, "12 abc" stores 12, and a
                    // non-numeric first token stores 0 instead of aborting. Older protocols must
                    // send a plain integer.
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >=
                            Definitions.getVersionAs16Bit("1.01.08")) {
                        try {
                            String[] parts = value.split(" ");
                            int vehicleFix = Integer.parseInt(parts[0]);
                            Settings.setLoginVehicleFix(context, vehicleFix);
                        } catch (NumberFormatException e) {
                            Settings.setLoginVehicleFix(context, 0);
                        }
                    } else {
                        // This path has no fallback, so a non-numeric value aborts the whole
                        // package.
                        Settings.setLoginVehicleFix(context, Integer.parseInt(value));
                    }
                    break;

                case "AnmeldungPerson":
                    Settings.setAnmeldungPerson(context, Boolean.parseBoolean(value));
                    break;

                case "AnmeldungPersonFix":
                    Settings.setLoginDriverFix(context, Integer.parseInt(value));
                    break;

                case "PersonModusAusAuftrag":
                    Settings.setOrdertransmissionConsiderPersonFromOrder(context, Boolean.parseBoolean(value));
                    break;

                case "FeriensaldoAnzeigen":
                    Settings.setTimerecordingBalanceVacationVisible(context, Boolean.parseBoolean(value));
                    break;

                case "StundensaldoAnzeigen":
                    Settings.setTimerecordingBalanceOvertimeVisible(context, Boolean.parseBoolean(value));
                    break;

                case "StundenSpesen":
                    // This key writes the expenses flag either way, true or false.
                    Settings.setExpenses(context, Boolean.parseBoolean(value));
                    break;

                case "MitSpesen":
                    // This key can only switch expenses on, never off. If both keys arrive, a
                    // later StundenSpesen=false still clears the flag, so the result depends on
                    // the order of the keys.
                    if (Boolean.parseBoolean(value)) {
                        Settings.setExpenses(context, Boolean.parseBoolean(value));
                    }
                    break;

                case "Werkstatt":
                    Settings.setWithWorkshop(context, Boolean.parseBoolean(value));
                    break;

                case "Gebindekontrolle":
                    Settings.setPackageItemControlsEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "PushVerbindung":
                    Settings.setPushVerbindung(context, Boolean.parseBoolean(value));
                    break;

                case "IMEI":
                    Settings.setIMEI(context, value);
                    break;

                case "LangCode":
                    Settings.setSprachcode(context, Integer.parseInt(value));
                    break;

                case "Auftragsuebermittlung":
                    Settings.setOrderTransmissionEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "AuftragAutoMail":
                    Settings.setOrderAutoEmail(context, Boolean.parseBoolean(value));
                    break;

                case "DispoTouruebermittlung":
                    Settings.setDispoTourEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "AdressKoordinatenSetzen":
                    Settings.setAddressCoorinatesSettable(context, Boolean.parseBoolean(value));
                    break;

                case "StundenAntraege":
                    Settings.setAbsences(context, Boolean.parseBoolean(value));
                    break;

                case "StundenStempelliste":
                    Settings.setTimerecordingList(context, Boolean.parseBoolean(value));
                    break;

                case "StundenStempeln":
                    Settings.setTimerecording(context, Boolean.parseBoolean(value));
                    break;

                case "Auftragserfassung":
                    Settings.setOrderAdd(context, Boolean.parseBoolean(value));
                    break;

                case "UnterschriftAuftrag":
                    Settings.setOrderSignatureCustomer(context, Boolean.parseBoolean(value));
                    break;

                case "UnterschriftAuftragFahrer":
                    Settings.setOrderSignatureDriver(context, Boolean.parseBoolean(value));
                    break;

                case "Firmenname":
                    Settings.setCompanyName(context, value);
                    break;

                case "StartUnsichtbar":
                    Settings.setStartUnsichtbar(context, Boolean.parseBoolean(value));
                    break;

                case "ProjektNr":
                    Settings.setProject(context, Project.getProject(Integer.parseInt(value)));
                    break;

                // ------------------------------------------------------
                // Waage

                case "Waage":
                    Settings.setWithWeighing(context, Boolean.parseBoolean(value));
                    break;

                case "Abladekontrolle":
                    Settings.setAbladekontrolleEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Aushubdeklaration_Enabled":
                    Settings.setAushubdeklarationEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Dokumentenscanner_Enabled":
                    Settings.setDokumentenscannerEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "WaagNr":
                    Settings.setScalesNr(context, Integer.parseInt(value));
                    break;

                case "LieferscheinSofort":
                    Settings.setLieferscheinSofort(context, Boolean.parseBoolean(value));
                    break;

                case "LieferscheinDrucken":
                    Settings.setOrderPrintEnabled(context, Boolean.parseBoolean(value));
                    break;

                // ----------------------------------
                // Nachtmodus

                case "ZeitOhneSendenVon":
                    // Night-mode times are stored as received strings. No format is checked here.
                    Settings.setZeitOhneSendenVon(context, value);
                    break;

                case "ZeitOhneSendenBis":
                    Settings.setZeitOhneSendenBis(context, value);
                    break;

                case "ZOSWochentag1ZeitVon": // Montag
                    Settings.setZeitOhneSendenVonMontag(context, value);
                    break;

                case "ZOSWochentag1ZeitBis":
                    Settings.setZeitOhneSendenBisMontag(context, value);
                    break;

                case "ZOSWochentag2ZeitVon": // Dienstag
                    Settings.setZeitOhneSendenVonDienstag(context, value);
                    break;

                case "ZOSWochentag2ZeitBis":
                    Settings.setZeitOhneSendenBisDienstag(context, value);
                    break;

                case "ZOSWochentag3ZeitVon": // Mittwoch
                    Settings.setZeitOhneSendenVonMittwoch(context, value);
                    break;

                case "ZOSWochentag3ZeitBis":
                    Settings.setZeitOhneSendenBisMittwoch(context, value);
                    break;

                case "ZOSWochentag4ZeitVon": // Donnerstag
                    Settings.setZeitOhneSendenVonDonnerstag(context, value);
                    break;

                case "ZOSWochentag4ZeitBis":
                    Settings.setZeitOhneSendenBisDonnerstag(context, value);
                    break;

                case "ZOSWochentag5ZeitVon": // Freitag
                    Settings.setZeitOhneSendenVonFreitag(context, value);
                    break;

                case "ZOSWochentag5ZeitBis":
                    Settings.setZeitOhneSendenBisFreitag(context, value);
                    break;

                case "ZOSWochentag6ZeitVon": // Samstag
                    Settings.setZeitOhneSendenVonSamstag(context, value);
                    break;

                case "ZOSWochentag6ZeitBis":
                    Settings.setZeitOhneSendenBisSamstag(context, value);
                    break;

                case "ZOSWochentag7ZeitVon": // Sonntag
                    Settings.setZeitOhneSendenVonSonntag(context, value);
                    break;

                case "ZOSWochentag7ZeitBis":
                    Settings.setZeitOhneSendenBisSonntag(context, value);
                    break;

                case "Tankungen":
                    Settings.setWithTanks(context, Boolean.parseBoolean(value));
                    break;

                case "LSVA_DeclarationserviceUrl":
                    Settings.setLsvaDeclarationServiceUrl(context, value);
                    break;

                case "Vialo_Api_Enabled":
                    Settings.setVialoApiEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "Vialo_Api_Secret":
                    Settings.setVialoApiSecret(context, value);
                    break;

                case "LSVA_Enabled":
                    Settings.setLsvaEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "LSVA_VehicleStammNr":
                    // An empty value keeps the previously stored number instead of clearing it.
                    if (!value.isEmpty()) {
                        Settings.setLsvaVehicleStammnr(context, value);
                    }
                    break;

                case "LSVA_SftpUser":
                    Settings.setLsvaSftpUser(context, value);
                    break;

                case "LSVA_SftpPassword":
                    Settings.setLsvaSftpPassword(context, value);
                    break;

                case "LSVA_EmotachBTAddress":
                    Settings.setLsvaEmotachBluetootAddr(context, value);
                    break;

                case "LSVA_EmotachPin":
                    Settings.setLsvaEmotachPin(context, value);
                    break;

                case "RDL_Enabled":
                    Settings.setRemotedownloadEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_DriverCard":
                    Settings.setRemotedownloadCardEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_VehicleUnit":
                    Settings.setRemotedownloadVuEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_DetailedSpeed":
                    Settings.setRemotedownloadDetailedspeedEnabled(context, Boolean.parseBoolean(value));
                    break;

                case "RDL_IntervallDC":
                    // From protocol 1.04.04 on, the interval is sent in minutes and stored
                    // unchanged.
                    if (Definitions.getVersionAs16Bit(protocolVersionToSpeak) >=
                            Definitions.getVersionAs16Bit("1.04.04")) {
                        Settings.setRemotedownloadCardIntervall(context, Integer.parseInt(value));
                    } else {
                        // ältere Protokolle senden das Intervall in Tagen
                        int minutes = (int) TimeUnit.DAYS.toMinutes(Integer.parseInt(value));
                        // Older protocols send days, which are converted to minutes, e.g. 2
                        // becomes 2880.
                        Settings.setRemotedownloadCardIntervall(context, minutes);
                    }
                    break;

                case "RDL_IntervallVU":
                    // Unlike the driver-card interval, this value is stored without any
                    // version-dependent conversion.
                    Settings.setRemotedownloadVuIntervall(context, Integer.parseInt(value));
                    break;

                // The value for an unknown key has already been consumed, so skipping it keeps the
                // stream aligned.
                default:
                    // unbekannte Einträge werden ignoriert
                    break;
            }

            // Reading the next key here is what ends the loop once "ENDE" arrives.
            entry = readString();
        }

        // Send Acknowledge Paket
        sendAcknowledge((byte) 101, checksum);

        // Bei IP Änderung muss der Dienst neu gestartet werden
        if (restartNecessary) {
            // This is thrown only after the acknowledge, so the server already has the package
            // confirmed. Throwing here also skips the vehicle reset, the log entry and the
            // broadcast below.
            throw new Exception("Neustart aufgrund einer IP / Port änderung.");
        }

        // This compares the login-mode settings captured before the loop with the values just
        // stored. A change in either the vehicle login flag or the fixed vehicle clears the
        // current vehicle number.
        if (loginVehicle != Settings.isLoginVehicle(context)
                || loginVehicleFix != Settings.getLoginVehicleFix(context)) {
            Login.setVehicleNr(0);
        }

        XLog.i(context, LogType.SOCKET, "Paket Settings (101) empfangen");

        // Listeners are notified only after every entry has been stored and no restart was
        // required.
        BroadcastHandler.fireSettingsChangedEvent();

    }

}
