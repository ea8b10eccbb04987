/*
 * Builds the document-scanner lookup URL for an order number and an upload URL for a numeric nr,
 * and parses responses into DocumentScannerOrderModel objects. The class stores nothing in the
 * database; it only passes its context to the protocol.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonDocumentScannerProtocol;
import ch.dornevik.xmobile.module.order.models.DocumentScannerOrderModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDocumentScanner extends JsonDocumentScannerProtocol
{
    private Context context;

    public JsonDocumentScanner(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl(String orderNumber)
    {
        return this.getRequestUrl(this.context,orderNumber);
    }

    /**
     * Passes the given nr together with the stored context to the protocol's upload URL builder.
     */
    public String getUploadUrl(int nr)
    {
        return this.getUploadUrl(this.context,nr);
    }

    public List<DocumentScannerOrderModel> handleResponseArray(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseArray(responseObject);
    }

    public DocumentScannerOrderModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }
}
