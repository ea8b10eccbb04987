/*
 * Renders each skip movement of an order as one row of a detail list: getView inflates the row
 * layout, reads the skip at the position, looks up its order through OrderTable, hides address and
 * material blocks that have no data and fills the rest from getAddress, getMaterial and getSkip.
 * The project from Settings decides whether the skip number is printed, and a warning line appears
 * when a numbered skip has no second number. The skip list given to the constructor is shared with
 * the ArrayAdapter base class and is read by position.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.List;

public class OrderDetailSkipsArrayAdapter extends ArrayAdapter<OrderSkipModel> {

    private final Context context;
    /**
     * The same list handed to super, so getView indexes the items the adapter counts; every text
     * getter on its elements is called with isEmpty, so those strings must not be null.
     */
    private final List<OrderSkipModel> skips;

    public OrderDetailSkipsArrayAdapter(Context pContext, List<OrderSkipModel> pSkips) {
        super(pContext, R.layout.order_skips, pSkips);
        this.context = pContext;
        this.skips = pSkips;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = li.inflate(R.layout.order_detail_skips_row, parent, false);

        OrderSkipModel skip = skips.get(pos);
        // One database lookup per displayed row; the result may be null, and both the
        // construction-area wrapper and its text depend on that.
        OrderModel order = new OrderTable(context).get(skip.getOrderNr());

        TextView mTvMovementType = (TextView) row.findViewById(R.id.order_detail_skip_movementtype);
        TextView mTvSkip = (TextView) row.findViewById(R.id.order_detail_skip_skip);
        TextView mTvMaterial = (TextView) row.findViewById(R.id.order_detail_skip_material);
        TextView mTvLoad = (TextView) row.findViewById(R.id.order_detail_skip_load);
        TextView mTvConstructionArea = (TextView) row.findViewById(R.id.order_detail_skip_constructionarea);
        TextView mTvDump = (TextView) row.findViewById(R.id.order_detail_skip_dump);
        TextView mTvUnload = (TextView) row.findViewById(R.id.order_detail_skip_unload);
        TextView mTvNumberIsMissing = (TextView) row.findViewById(R.id.order_detail_skips_number_is_missing);

        LinearLayout mLLSkip = (LinearLayout) row.findViewById(R.id.order_detail_skip_skip_wrapper);
        LinearLayout mLLMaterial = (LinearLayout) row.findViewById(R.id.order_detail_skip_material_wrapper);
        LinearLayout mLLLoad = (LinearLayout) row.findViewById(R.id.order_detail_skip_load_wrapper);
        LinearLayout mLLConstructionArea = (LinearLayout) row.findViewById(R.id.order_detail_skip_constructionarea_wrapper);
        LinearLayout mLLDump = (LinearLayout) row.findViewById(R.id.order_detail_skip_dump_wrapper);
        LinearLayout mLLUnload = (LinearLayout) row.findViewById(R.id.order_detail_skip_unload_wrapper);

        // Odd positions (1, 3, 5 …) get the alternate background, giving striped rows; even rows
        // keep the layout's default.
        if (pos % 2 != 0)
            row.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));

        // A material number of zero or below hides the whole material block, although its text is
        // still filled further down.
        if (skip.getMaterialNr() <= 0)
            mLLMaterial.setVisibility(View.GONE);

        // The load block stays visible if at least one of number above zero, name, street, zip or
        // city is present; only a skip with all of them missing hides it.
        if(!(skip.getLoadNr() > 0 || !skip.getLoadName().isEmpty() || !skip.getLoadStreet().isEmpty() || !skip.getLoadZip().isEmpty() || !skip.getLoadCity().isEmpty()))
            mLLLoad.setVisibility(View.GONE);

        if(!(skip.getDumpNr() > 0 || !skip.getDumpName1().isEmpty() || !skip.getDumpStreet().isEmpty() || !skip.getDumpZip().isEmpty() || !skip.getDumpCity().isEmpty()))
            mLLDump.setVisibility(View.GONE);

        // ConstructionArea - wird nicht direkt bei der Mulde gespeichert, muss daher aus Order gesucht werden
        if(order == null)
            mLLConstructionArea.setVisibility(View.GONE);

        if(!(skip.getUnloadNr() > 0 || !skip.getUnloadName().isEmpty() || !skip.getUnloadStreet().isEmpty() || !skip.getUnloadZip().isEmpty() || !skip.getUnloadCity().isEmpty()))
            mLLUnload.setVisibility(View.GONE);

        mTvMovementType.setText(skip.getMovementType().toString());

        // For the HAEFELI project, skips flagged as having a number are shown without their skip
        // number, so the text starts with the description part.
        if(Settings.getProject(context) == Project.HAEFELI && skip.isSkipWithNr())
            mTvSkip.setText(getSkip("", skip.getSkipDescription(), skip.getSkipVolume(), skip.getSkipType()));
            else
            mTvSkip.setText(getSkip(skip.getSkipNr(), skip.getSkipDescription(), skip.getSkipVolume(), skip.getSkipType()));

        mTvMaterial.setText(getMaterial(skip.getMaterialNr(), skip.getMaterialDescription(), skip.getMaterialUnit()));

        // The load number is always converted with String.valueOf, so a skip with number 0 still
        // shows "0" at the front if its block is visible.
        mTvLoad.setText(this.getAddress(
                String.valueOf(skip.getLoadNr()),
                skip.getLoadName(),
                skip.getLoadStreet(),
                skip.getLoadZip(),
                skip.getLoadCity(),
                "")
        );

        mTvDump.setText(this.getAddress(
                String.valueOf(skip.getDumpNr()),
                skip.getDumpName1(),
                skip.getDumpStreet(),
                skip.getDumpZip(),
                skip.getDumpCity(),
                "")
        );

        /** ConstructionArea */
        if(order != null) {
            mTvConstructionArea.setText(this.getAddress(
                    order.getConstructionAreaNr(),
                    order.getConstructionAreaDescription(),
                    order.getConstructionAreaStreet(),
                    order.getConstructionAreaZip(),
                    order.getConstructionAreaPlace(),
                    order.getConstructionAreaCountry())
            );
        }

        mTvUnload.setText(this.getAddress(
                String.valueOf(skip.getUnloadNr()),
                skip.getUnloadName(),
                skip.getUnloadStreet(),
                skip.getUnloadZip(),
                skip.getUnloadCity(),
                "")
        );

        // The warning is set explicitly in both branches: visible only when the skip needs a
        // number but getSkip2Nr is empty.
        if(skip.isSkipWithNr() && skip.getSkip2Nr().isEmpty())
            mTvNumberIsMissing.setVisibility(View.VISIBLE);
        else
            mTvNumberIsMissing.setVisibility(View.GONE);


        return row;
    }

    /**
     * Joins the parts with ", ", leaving out empty ones; nr is always written first without a
     * check. Zip and city share one segment: "12","Depot","","8000","","" gives "12, Depot, 8000",
     * and with city "Bern" gives "12, Depot, 8000 Bern".
     */
    private String getAddress(String nr, String name, String street, String zip, String city, String country) {
        String result = "";

        result += nr;
        result += name.isEmpty() ? "" : ", " + name;
        result += street.isEmpty() ? "" : ", " + street;
        result += zip.isEmpty() ? ( city.isEmpty() ? "" : ", " + city) : (
                city.isEmpty()  ? ", " + zip : ", " + zip + " " + city)
        ;
        result += country.isEmpty() ? "" : ", " + country;

        return result;
    }

    /**
     * The number is always printed, even 0; for example 5, "Kies", "t" gives "5, Kies, t", and
     * empty description and unit give just "5".
     */
    private String getMaterial(int nr, String description, String unit) {
        String result = "";

        result += String.valueOf(nr);
        result += description.isEmpty() ? "" : ", " + description;
        result += unit.isEmpty() ? "" : ", " + unit;

        return result;
    }

    /**
     * A volume of zero or below is left out; otherwise it is formatted by Helper.floatToString
     * with argument 3 and suffixed with "m3", between description and type.
     */
    private String getSkip(String nr, String description, float volume, String type) {
        String result = "";

        result += nr;
        result += description.isEmpty() ? "" : ", " + description;
        result += volume <= 0 ? "" : ", " + Helper.floatToString(volume, 3) + "m3";
        result += type.isEmpty() ? "" : ", " + type;

        return result;
    }
}
