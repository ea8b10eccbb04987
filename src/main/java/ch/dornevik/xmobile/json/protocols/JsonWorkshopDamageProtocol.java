/*
 * Builds the workshop order URL for a given number and maps one damage JSON object to a
 * WorkshopDamageModel. Unlike the other protocols, it keeps the Context given to its constructor,
 * because parse resolves each repair type number through a WorkshopRepairTypeTable lookup. The
 * state is set to RECEIVED whatever the payload contains.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.WorkshopRepairTypeTable;
import ch.dornevik.xmobile.databasehandler.model.WorkshopDamageModel;
import ch.dornevik.xmobile.databasehandler.model.WorkshopRepairTypeModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageSource;
import ch.dornevik.xmobile.module.workshop.enums.WorkshopDamageState;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonWorkshopDamageProtocol extends JsonProtocol<WorkshopDamageModel>
{
    //region Members

    private Context context;

    //endregion

    //region Constructor

    protected JsonWorkshopDamageProtocol(Context context)
    {
        this.context = context;
    }

    //endregion

    //region Methods

    protected String getRequestUrl(Context context, int nr)
    {
        return getRequestProtocolAndPort(context) + "/Werkstatt/Auftraege/" + nr + "?version=1";
    }

    @Override
    protected WorkshopDamageModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        WorkshopDamageModel workshopDamage = new WorkshopDamageModel();
        workshopDamage.setNr(jsonObject.getInt("Nummer"));
        workshopDamage.setVehicleNr(jsonObject.getInt("FahrzeugNr"));
        workshopDamage.setRepairType(jsonObject.getString("Reparaturart"));

        // A missing or non-array Reparaturarten throws JSONException here. The catch swallows it,
        // so parsing continues with whatever repair types were added before the failure.
        try
        {
            JSONArray jsonArrayRepairTypes = jsonObject.getJSONArray("Reparaturarten");
            for (int cnt = 0; cnt < jsonArrayRepairTypes.length(); cnt++)
            {
                // Each element is cast straight to Integer, so the array must hold JSON integers.
                int repairTypeNr = (Integer) jsonArrayRepairTypes.get(cnt);

                // A new table object is created for each number, and a null lookup result is
                // skipped. The repair type list can therefore be shorter than the array.
                WorkshopRepairTypeModel workshopRepairType = new WorkshopRepairTypeTable(context).get(repairTypeNr);
                if (workshopRepairType != null)
                {
                    workshopDamage.getRepairTypes().add(workshopRepairType);
                }
            }
        }
        catch (JSONException jsonException)
        {
            // repair types are optional
        }

        workshopDamage.setTitle(jsonObject.getString("Titel"));
        workshopDamage.setNote(jsonObject.getString("Bemerkung"));

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            workshopDamage.setDateFrom(simpleDateFormat.parse(jsonObject.getString("DatumVon")).getTime());
        }
        catch (ParseException parseException)
        {
            throw new JSONException(Helper.getExceptionString(parseException));
        }

        workshopDamage.setKm(jsonObject.getInt("Kilometerstand"));
        // The source is converted from the integer Herkunftscode through
        // WorkshopDamageSource.getWorkshopDamageSource.
        workshopDamage.setSource(WorkshopDamageSource.getWorkshopDamageSource(jsonObject.getInt("Herkunftscode")));
        workshopDamage.setState(WorkshopDamageState.RECEIVED);

        return workshopDamage;
    }

    //endregion
}
