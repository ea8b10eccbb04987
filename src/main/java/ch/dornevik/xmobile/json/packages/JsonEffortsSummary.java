/*
 * Builds the effort-summary URL for a person and a date and parses responses into
 * EffortSummaryModel objects through the inherited protocol. Nothing is written to the database.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonEffortsSummaryProtocol;
import ch.dornevik.xmobile.module.order.models.EffortSummaryModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEffortsSummary extends JsonEffortsSummaryProtocol
{
    private Context context;

    public JsonEffortsSummary(Context context)
    {
        this.context = context;
    }

    /**
     * The date string is passed unchanged to the protocol's URL builder together with the person
     * number and the stored context.
     */
    public String getRequestUrl(int person,String date)
    {
        return this.getRequestUrl(this.context,person,date);
    }

    public List<EffortSummaryModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }

    public EffortSummaryModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }
}
