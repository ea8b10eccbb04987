package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonWeighingsProtocol;
import ch.dornevik.xmobile.module.weighing.models.WeighingModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Context for weighing requests: one URL lists a device's weighings, the other fetches a
 * single weighing by id. Parsing is left to the protocol base class.
 */
public class JsonWeighings extends JsonWeighingsProtocol {

    private Context context;

    public JsonWeighings(Context context) {
        this.context = context;
    }

    /**
     * Request url for all weighings of one device
     * @param deviceId DeviceId of the device
     * @return Url
     */
    public String getRequestUrl(int deviceId) {
        return super.getRequestUrl(context, deviceId);
    }

    /**
     * Request url for one weighing
     * @param weighingId Id of the weighing
     * @return Url
     */
    public String getRequestUrlWeighing(int weighingId) {
        return super.getRequestUrlWeighing(context, weighingId);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of WeighingModel
     */
    @Override
    public List<WeighingModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return WeighingModel
     */
    @Override
    public WeighingModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // The cast relies on the base class returning a WeighingModel. Any other type throws
        // ClassCastException here.
        return (WeighingModel) super.handleResponseObject(jsonData);
    }
}
