/*
 * Renders each good of a disposition order as one row. A row shows the mark, the count with its
 * packaging and the description, plus optional weight, volume and load-meter lines. Each optional
 * label and value pair is filled and switched to VISIBLE only when its quantity is above zero, so
 * a good without those values shows only the base fields. Rows are inflated fresh on every call,
 * and odd positions get the alternate background.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;

import java.util.List;

public class DispoOrderGoodsArrayAdapter extends ArrayAdapter<DispoGoodModel> {

    private final Context context;
    private final List<DispoGoodModel> values;

    public DispoOrderGoodsArrayAdapter(Context context, List<DispoGoodModel> values) {
        super(context, R.layout.dispo_order_goods_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dispo_order_goods_row, parent, false);
        DispoGoodModel goodModel = values.get(position);

        TextView goodsMark = rowView.findViewById(R.id.dispo_order_goods_row_mark);
        TextView goodsCount = rowView.findViewById(R.id.dispo_order_goods_row_count);
        TextView goodsDescr = rowView.findViewById(R.id.dispo_order_goods_row_description);
        TextView goodsWeightLabel = rowView.findViewById(R.id.dispo_order_goods_row_weight_label);
        TextView goodsWeight = rowView.findViewById(R.id.dispo_order_goods_row_weight);
        TextView goodsVolumeLabel = rowView.findViewById(R.id.dispo_order_goods_row_volume_label);
        TextView goodsVolume = rowView.findViewById(R.id.dispo_order_goods_row_volume);
        TextView goodsLoadMetersLabel = rowView.findViewById(R.id.dispo_order_goods_row_loadmeters_label);
        TextView goodsLoadMeters = rowView.findViewById(R.id.dispo_order_goods_row_loadmeters);


        //set here every second row a different background with
        if ((position % 2) != 0) {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.list_each_second_row_background));
        }

        goodsMark.setText(String.valueOf(goodModel.getMark()));
        // Count and packaging are joined by one space; for example, count 3 with packaging X gives
        // "3 X".
        goodsCount.setText(goodModel.getCount() + " " + goodModel.getPackaging());
        goodsDescr.setText(String.valueOf(goodModel.getDescription()));
        //here we have to check every single good to know if the additionalvalues should be included
        //WEIGTH
        if (goodModel.getWeight() > 0) {
            goodsWeightLabel.setText(context.getString(R.string.weight) + ":");
            // The weight is concatenated without formatting, so it prints as Java's default text
            // for its numeric type, followed by the kg string.
            goodsWeight.setText(goodModel.getWeight() + " " + context.getString(R.string.kg));
            goodsWeightLabel.setVisibility(View.VISIBLE);
            goodsWeight.setVisibility(View.VISIBLE);
        }
        //VOLUME
        if (goodModel.getVolume() > 0) {
            goodsVolumeLabel.setText(context.getString(R.string.volume) + ":");
            // %.3f rounds to three decimals using the default locale. For example, 1.5 becomes
            // "1.500", or "1,500" in a locale that uses a decimal comma.
            goodsVolume.setText(String.format("%.3f", goodModel.getVolume()) + " " + context.getString(R.string.m3));
            goodsVolumeLabel.setVisibility(View.VISIBLE);
            goodsVolume.setVisibility(View.VISIBLE);
        }
        //LOADMETERS
        if (goodModel.getLoadMeters() > 0) {
            goodsLoadMetersLabel.setText(context.getString(R.string.loadmeters) + ":");
            // Uses the same three-decimal format as volume; for example, 2.4 shows as "2.400"
            // followed by the ldm string.
            goodsLoadMeters.setText(String.format("%.3f", goodModel.getLoadMeters()) + " " + context.getString(R.string.ldm));
            goodsLoadMetersLabel.setVisibility(View.VISIBLE);
            goodsLoadMeters.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

}
