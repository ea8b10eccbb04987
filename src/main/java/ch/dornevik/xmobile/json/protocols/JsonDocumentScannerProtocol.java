/*
 * Supplies the order search and file upload URLs for the document scanner and maps one order JSON
 * object into a DocumentScannerOrderModel. The class is concrete, unlike most protocols here.
 * parse reads five required keys and throws JSONException if any is missing.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;
import android.net.Uri;

import ch.dornevik.xmobile.module.order.models.DocumentScannerOrderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDocumentScannerProtocol extends JsonProtocol<DocumentScannerOrderModel>
{
    protected String getRequestUrl(Context context, String searchString)
    {
        // The search string is appended URL-encoded. Example: "abc" gives base +
        // "/Auftrag?version=1&searchstring=abc".
        String searchStringParam = "&searchstring=" + Uri.encode(searchString);
        return getRequestProtocolAndPort(context) + "/Auftrag?version=1" + searchStringParam;
    }

    protected String getUploadUrl(Context context, int orderNr)
    {
        // The order number becomes a path segment: order 1234 gives prefix +
        // "/Auftrag/1234/File?version=1".
        return getRequestProtocolAndPort(context) + "/Auftrag/" + String.valueOf(orderNr) + "/File?version=1";
    }

    @Override
    protected DocumentScannerOrderModel parse(JSONObject item, int version) throws JSONException
    {
        DocumentScannerOrderModel model = new DocumentScannerOrderModel();

        model.setAuftragsNr(item.getInt("AuftragsNr"));
        model.setBaustellenBez(item.getString("BaustellenBez"));
        model.setSuchname(item.getString("Suchname"));
        model.setNameVorname(item.getString("NameVorname"));
        model.setKennzeichen(item.getString("Kennzeichen"));

        return model;
    }
}
