/*
 * Builds the URL for the material-type list and turns each JSON object of the reply into a
 * MaterialTypeModel, which the inherited JsonProtocol methods call once per element after checking
 * the success flag. Number, description and both unit texts are mandatory and throw JSONException
 * when absent. The two conversion factors are optional.
 */
package ch.dornevik.xmobile.json.protocols;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMaterialTypesProtocol extends JsonProtocol<MaterialTypeModel> {

    protected String getRequestUrl(Context context) {
        return new StringBuilder(getRequestProtocolAndPort(context))
                .append("/Materialarten")
                .append(paramVersion)
                .toString();
    }

    @Override
    protected MaterialTypeModel parse(final JSONObject jo, final int version) throws JSONException {
        final MaterialTypeModel materialTypeModel = new MaterialTypeModel();
        materialTypeModel.setNr(jo.getInt("AF0.Nummer"));
        materialTypeModel.setDescription(jo.getString("AF0.Bezeichnung"));
        materialTypeModel.setUnitShort(jo.getString("LE0.Kurzbezeichnung"));
        materialTypeModel.setUnit(jo.getString("LE0.Bezeichnung"));
        // A missing or non-numeric factor becomes 0 instead of aborting the parse, and the double
        // is narrowed to float.
        materialTypeModel.setConversionFactorKg((float)getDoubleSafety(jo, "AF0.FaktorKg", 0d));
        materialTypeModel.setConversionFactorM3((float)getDoubleSafety(jo, "AF0.FaktorM3", 0d));
        return materialTypeModel;
    }
}
