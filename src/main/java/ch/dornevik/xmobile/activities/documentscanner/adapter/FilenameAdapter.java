/*
 * Shows each scan request entry as one text row that names its document type, its list index and
 * its file count. The row at selectedPosition gets a light grey background.
 */
package ch.dornevik.xmobile.activities.documentscanner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.dornevik.xmobile.activities.documentscanner.DocumentScannerRequestData;

import java.util.List;
import java.util.Objects;

public class FilenameAdapter extends ArrayAdapter<DocumentScannerRequestData> {
    /**
     * getView reads this field on each bind, so a change only shows once the rows are redrawn.
     */
    public int selectedPosition = 0;

    public FilenameAdapter(Context context, List<DocumentScannerRequestData> data) {
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, the entry at index 2 with type RECHNUNG and three files is labelled
        // "RECHNUNG_2 (3)". The number is the list position, so it shifts if earlier entries are
        // removed.
        String filename = String.format("%s_%s (%s)", Objects.requireNonNull(getItem(position)).docType.name(), position, Objects.requireNonNull(getItem(position)).files.size());

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);

        // Both branches set a colour because a recycled row would otherwise keep the highlight of
        // the row it showed before.
        if (selectedPosition == position)
            convertView.setBackgroundColor(Color.LTGRAY);
        else
            convertView.setBackgroundColor(Color.TRANSPARENT);

        TextView toDoName = (TextView) convertView.findViewById(android.R.id.text1);
        toDoName.setText(filename);

        return convertView;
    }
}
