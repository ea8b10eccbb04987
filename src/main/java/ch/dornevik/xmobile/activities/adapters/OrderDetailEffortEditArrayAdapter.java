/*
 * Supplies the effort choices of a spinner, using the platform's simple dropdown item layout for
 * both the closed view and the open list.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ch.dornevik.xmobile.databasehandler.model.EffortModel;

import java.util.List;

public class OrderDetailEffortEditArrayAdapter extends ArrayAdapter<EffortModel> {

    private final List<EffortModel> efforts;

    public OrderDetailEffortEditArrayAdapter(Context context, List<EffortModel> efforts) {
        // ArrayAdapter fills that layout's text view with each EffortModel's toString, so that
        // method decides the label shown.
        super(context, android.R.layout.simple_spinner_dropdown_item, efforts);

        this.efforts = efforts;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, final View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }
}
