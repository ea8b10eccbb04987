/*
 * Builds the settings URL from a challenge string and turns one settings JSON object into a
 * SettingsModel. The URL puts the challenge as a path segment after the base from
 * getRequestProtocolAndPort and fixes version=1. parse reads most fields with org.json getters.
 * These throw JSONException when a key is missing or has the wrong type, so one absent required
 * key aborts the whole parse. The other fields go through the *Safety helpers with a default.
 * Several of those defaults depend on values read earlier in the same method, so the order of the
 * setter calls matters.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.SettingsModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonSettingsProtocol extends JsonProtocol<SettingsModel>
{
    //region Methods

    protected String getRequestUrl(Context context, String challenge)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Settings/" + challenge + "?version=1";
    }

    @Override
    protected SettingsModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        SettingsModel settings = new SettingsModel();
        settings.setNr(jsonObject.getInt("MBG.Nummer"));
        settings.setImei(jsonObject.getString("MBG.IMEINummer"));
        settings.setDeviceVersion(jsonObject.getInt("MBG.Version"));
        settings.setProfileVersion(jsonObject.getInt("MBP.Version"));
        // Unlike the neighbouring getInt and getString calls, the mandator and the TLS flag are
        // read through the helper with defaults 0 and false.
        settings.setMandator(getIntSafety(jsonObject, "MBG.Mandant", 0));
        settings.setPersonalNr(jsonObject.getInt("MBG.PersonalNr"));
        settings.setServerIp(jsonObject.getString("MBP.ServerIP"));
        settings.setServerPort(jsonObject.getInt("MBP.ServerPort"));
        settings.setTls(getBooleanSafety(jsonObject, "MBP.MitTls", false));
        settings.setOptionsWithPassword(jsonObject.getBoolean("MBP.OptionenMitPass"));
        settings.setOptionsPassword(jsonObject.getString("MBP.OptionenPasswort"));
        settings.setTimeEdition(jsonObject.getInt("S00.StundenEdition"));
        settings.setStampMultiPerson(jsonObject.getBoolean("MBP.StampMultiPers"));
        settings.setStampMultiPersonWithoutPin(jsonObject.getBoolean("MBP.StampMultiNoPin"));
        settings.setStampWithGpsCoordinate(jsonObject.getBoolean("MBP.StampGPS"));
        settings.setStampProject(jsonObject.getBoolean("FI0.StundenStampProj"));
        settings.setTimeShowOvertime(jsonObject.getBoolean("FI0.StundenShowOver"));
        settings.setTimeShowVacation(jsonObject.getBoolean("FI0.StundenShowVac"));
        settings.setTimeProjectMust(jsonObject.getBoolean("SKZ.ProjektMust"));
        settings.setProjectNr(jsonObject.getInt("FI0.ProjektNr"));
        settings.setTimeExpenses(jsonObject.getBoolean("FI0.StundenSpesen"));
        // These three flags fall back on the time edition stored above, so setTimeEdition must run
        // before them. Edition 0 gives false for all three. Edition 1 gives true for stamping and
        // the stamp list but false for absences. Edition 2 or higher gives true for all three.
        settings.setTimerecording(getBooleanSafety(jsonObject, "StundenStempeln", settings.getTimeEdition() > 0));
        settings.setTimerecordingList(getBooleanSafety(jsonObject, "StundenStempelliste", settings.getTimeEdition() > 0));
        settings.setAbsences(getBooleanSafety(jsonObject, "StundenAntraege", settings.getTimeEdition() > 1));
        // Expenses fall back on the FI0.StundenSpesen value stored by setTimeExpenses, which
        // therefore must also run before this line.
        settings.setExpenses(getBooleanSafety(jsonObject, "StundenSpesen", settings.isTimeExpenses()));
        // LSVA defaults to enabled, and the LSVA URL, user, password and number default to empty
        // strings.
        settings.setLsvaEnabled(getBooleanSafety(jsonObject, "LsvaEnabled", true));
        settings.setLsvaDeclarationUrl(getStringSafety(jsonObject, "LSVA_DeclarationserviceUrl", ""));
        settings.setLsvaSftpUser(getStringSafety(jsonObject, "LSVA_SftpUser", ""));
        settings.setLsvaSftpPassword(getStringSafety(jsonObject, "LSVA_SftpPassword", ""));
        settings.setLsvaStammNr(getStringSafety(jsonObject, "LSVA_VehicleStammNr", ""));
        return settings;
    }

    //endregion
}
