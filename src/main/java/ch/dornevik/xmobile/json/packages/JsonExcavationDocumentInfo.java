/*
 * Builds URLs for an excavation area's PDF list, for the excavation area itself and for a single
 * document file, and parses responses into ExcavationDocumentInfoModel objects. Nothing is stored
 * locally.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonExcavationDocumentInfoProtocol;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonExcavationDocumentInfo extends JsonExcavationDocumentInfoProtocol
{
    private Context context;

    public JsonExcavationDocumentInfo(Context context)
    {
        this.context = context;
    }

    public List<ExcavationDocumentInfoModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }

    public String getRequestUrlConstructionAreaExcavationAreaPdfList(int excavationAreaNr)
    {
        return this.getRequestUrlConstructionAreaExcavationAreaPdfList(this.context,excavationAreaNr);
    }

    public String getRequestUrlConstructionAreaExcavation(int excavationAreaNr)
    {
        return this.getRequestUrlConstructionAreaExcavation(this.context,excavationAreaNr);
    }

    /**
     * The document number chosen from a parsed list goes in here to get the URL of that single
     * file.
     */
    public String getFileRequestUrl(int documentNr)
    {
        return this.getFileRequestUrl(this.context,documentNr);
    }
}
