/*
 * Builds the request URLs for skip lists and maps one skip JSON object to a SkipModel. There are
 * four URL variants: all skips, skips on a construction area, skips in a storage, and skips in
 * interim storage. Each starts with the base from getRequestProtocolAndPort and carries version=1.
 * parse requires Id, Nummer and Bezeichnung and fills the remaining fields through the helper with
 * defaults.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.SkipModel;
import ch.dornevik.xmobile.module.order.enums.SkipType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonSkipsProtocol extends JsonProtocol<SkipModel>
{
    //region Methods

    protected String getRequestUrl(Context context)
    {
        return getRequestProtocolAndPort(context) + "/Mulden?version=1";
    }

    /**
     * MuldenId is appended with & because version=1 already opened the query. A skipId of 0 or
     * less leaves the URL unfiltered: area 12 with skip 0 gives .../Baustelle/12?version=1, while
     * skip 5 adds &MuldenId=5.
     */
    protected String getRequestUrlAllFromConstructionArea(Context context, int constructionAreaId, int skipId)
    {
        // only skips on constructionArea
        String url = getRequestProtocolAndPort(context) + "/Auftrag/Mulden/Baustelle/" + constructionAreaId + "?version=1";

        // if skipId is set, add param as filter
        if (skipId > 0) url += "&MuldenId=" + skipId;

        return url;
    }

    /**
     * Same rule as the construction area variant: a positive skipId adds &MuldenId, any other
     * value leaves the URL unfiltered.
     */
    protected String getRequestUrlAllFromStorage(Context context, int storageId, int skipId)
    {
        String url = getRequestProtocolAndPort(context) + "/Auftrag/Mulden/Lager/" + storageId + "?version=1";

        // if skipId is set, add param as filter
        if (skipId > 0) url += "&MuldenId=" + skipId;

        return url;
    }

    protected String getRequestUrlAllFromInterimStorage(Context context)
    {
        String url = getRequestProtocolAndPort(context) + "/Auftrag/Mulden/Zwischenlager?version=1";

        return url;
    }

    @Override
    protected SkipModel parse(JSONObject jsonObject, int nr) throws JSONException
    {
        SkipModel skip = new SkipModel();
        skip.setServerId(jsonObject.getInt("Id"));
        skip.setNr(jsonObject.getString("Nummer"));
        skip.setName(jsonObject.getString("Bezeichnung"));
        // An absent Muldenart falls back on the integer value of SkipType.UNDEFINED, which
        // SkipType.getSkipType then turns back into an enum.
        skip.setSkipType(SkipType.getSkipType(getIntSafety(jsonObject, "Muldenart", SkipType.UNDEFINED.getValue())));
        skip.setMassenmuldeId(getIntSafety(jsonObject, "MassenmuldeId", 0));
        skip.setTotalStock(getIntSafety(jsonObject, "Gesamtbestand", 0));

        return skip;
    }

    //endregion
}
