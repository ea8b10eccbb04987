/*
 * Builds effort request URLs (all efforts, by customer, or by customer and person) and parses
 * responses into EffortModel objects. With updateDb set, handleResponseArray refreshes two tables
 * from the same list: the effort table, and a link table holding one EffortOrderTypeModel row per
 * allowed order type of an effort. After both tables are refilled, the current time is saved in
 * Settings as the last effort update.
 */
package ch.dornevik.xmobile.json.packages;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.EffortOrderTypeTable;
import ch.dornevik.xmobile.databasehandler.EffortTable;
import ch.dornevik.xmobile.databasehandler.model.EffortModel;
import ch.dornevik.xmobile.databasehandler.model.EffortOrderTypeModel;
import ch.dornevik.xmobile.json.protocols.JsonEffortsProtocol;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEfforts extends JsonEffortsProtocol
{
    private Context context;

    public JsonEfforts(Context context)
    {
        this.context = context;
    }

    public String getRequestUrl()
    {
        return this.getRequestUrl(this.context);
    }

    public String getRequestUrl(int customerNr,int personNr)
    {
        return this.getRequestUrl(this.context,customerNr,personNr);
    }

    public String getRequestUrl(int customerNr)
    {
        return this.getRequestUrl(this.context,customerNr);
    }

    public List<EffortModel> handleResponseArray(JSONObject responseObject,boolean updateDb) throws JSONException
    {
        // Parsing happens before either table is cleared, so a JSONException leaves both tables
        // and the timestamp unchanged.
        List<EffortModel> list = super.handleResponseArray(responseObject);
        if(updateDb)
        {
            this.clearEffortsFromDB();
            this.insertEffortsToDB(list);

            // The order-type table is rebuilt from the same parsed list, so its rows match the
            // efforts just inserted.
            this.clearEffortOrderTypesFromDB();
            this.insertEffortOrderTypesToDB(list);

            this.setLastUpdated();
        }
        return list;
    }

    public EffortModel handleResponseObject(JSONObject responseObject) throws JSONException
    {
        return super.handleResponseObject(responseObject);
    }

    private void clearEffortsFromDB()
    {
        EffortTable t = new EffortTable(this.context);
        t.deleteAll();
    }

    private void insertEffortsToDB(List<EffortModel> efforts)
    {
        EffortTable t = new EffortTable(this.context);
        for(EffortModel effort : efforts)
        {
            t.insert(effort);
        }
    }

    private void clearEffortOrderTypesFromDB()
    {
        EffortOrderTypeTable t = new EffortOrderTypeTable(this.context);
        t.deleteAll();
    }

    private void insertEffortOrderTypesToDB(List<EffortModel> efforts)
    {
        EffortOrderTypeTable t = new EffortOrderTypeTable(this.context);
        for(EffortModel effort : efforts)
        {
            // The allowed types are a semicolon-separated string; "A;B" gives two rows, (nr, "A")
            // and (nr, "B"), and "A;B;" also gives two, because String.split drops trailing empty
            // strings.
            String[] types = effort.getAllowedOrderTypes().split(";");
            // An empty string would split into a single empty element, so this check keeps efforts
            // with no allowed types from getting a row with an empty order type.
            if(!effort.getAllowedOrderTypes().isEmpty())
            {
                for(String type : types)
                {
                    EffortOrderTypeModel model = new EffortOrderTypeModel();
                    model.setEffortNr(effort.getNr());
                    model.setOrderType(type);
                    t.insert(model);
                }
            }
        }
    }

    private void setLastUpdated()
    {
        Settings.setLastUpdateEfforts(this.context,System.currentTimeMillis());
    }
}
