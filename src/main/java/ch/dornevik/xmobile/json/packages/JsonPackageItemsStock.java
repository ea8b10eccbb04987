package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.json.protocols.JsonPackageItemsStockProtocol;
import ch.dornevik.xmobile.module.general.models.PackageItemStockModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a Context for stock requests. Both URL overloads take a storage number, and the second
 * also takes a single package item. Parsing is left to the protocol base class.
 */
public class JsonPackageItemsStock extends JsonPackageItemsStockProtocol {

    private Context context;

    public JsonPackageItemsStock(Context context) {
        this.context = context;
    }

    /**
     * Get all packageItems of a storage
     * @param storage Which one?
     * @return Url
     */
    public String getRequestUrl(int storage) {
        return super.getRequestUrl(context, storage);
    }

    /**
     * Get a packageItem of a storage
     * @param storage Which one?
     * @param packageItem Which packageItem?
     * @return Url
     */
    public String getRequestUrl(int storage, String packageItem) {
        return super.getRequestUrl(context, storage, packageItem);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return List of PackageItemStockModel
     */
    @Override
    public List<PackageItemStockModel> handleResponseArray(JSONObject jsonData) throws JSONException {
        return super.handleResponseArray(jsonData);
    }

    /**
     * Handle the result
     * @param jsonData result data
     * @return PackageItemStockModel
     */
    @Override
    public PackageItemStockModel handleResponseObject(JSONObject jsonData) throws JSONException {
        // The cast relies on the base class returning a PackageItemStockModel. Any other type
        // throws ClassCastException here.
        return (PackageItemStockModel) super.handleResponseObject(jsonData);
    }

}
