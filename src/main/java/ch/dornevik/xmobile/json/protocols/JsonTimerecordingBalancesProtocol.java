/*
 * Builds the balances URL for a given number and maps the balances JSON object to a
 * TimerecordingsBalancesModel. The attendance state arrives as an integer and is converted with
 * AttendanceState.getType, and overtime is kept in whole minutes.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.module.timerecordings.AttendanceState;
import ch.dornevik.xmobile.module.timerecordings.models.TimerecordingsBalancesModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTimerecordingBalancesProtocol extends JsonProtocol<TimerecordingsBalancesModel>
{
    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Zeiterfassung/Saldos/" + nr + "?version=1";
    }

    @Override
    protected TimerecordingsBalancesModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        TimerecordingsBalancesModel balances = new TimerecordingsBalancesModel();
        balances.setAttendanceState(AttendanceState.getType(jsonObject.getInt("Anwesenheitsstatus")));
        balances.setOvertimeMin(jsonObject.getInt("UeberzeitMin"));
        // Vacation values arrive as doubles and are narrowed to float. The plain day counts are
        // required and throw JSONException when absent. The two gross counts and the
        // FerienAbzueglichGeplant flag use the helper with defaults 0.0 and false instead.
        balances.setVacationDaysToday((float) jsonObject.getDouble("FerienTageHeute"));
        balances.setVacationDaysTodayGross((float)getDoubleSafety(jsonObject, "FerienTageHeuteBrutto", 0.0));
        balances.setVacationDaysTransfer((float) jsonObject.getDouble("FerienTageUebernommen"));
        balances.setVacationDaysTaken((float) jsonObject.getDouble("FerienTageGenommen"));
        balances.setVacationDaysTakenGross((float)getDoubleSafety(jsonObject, "FerienTageGenommenBrutto", 0.0));
        balances.setVacationDaysPlanned((float) jsonObject.getDouble("FerienTageGeplant"));
        balances.setShowVacationMinusPlanned(getBooleanSafety(jsonObject, "FerienAbzueglichGeplant", false));

        return balances;
    }

    //endregion
}
