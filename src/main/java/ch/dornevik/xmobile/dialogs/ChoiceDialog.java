/*
 * Fills the layout's ListView with the given items and turns taps into listener calls. Single
 * choice closes the dialog and reports one item; multi choice adds a footer button that collects
 * the checked rows. Call one of the set-items forms before show, and call setConfirmButtonText
 * only after setItemsMultiChoice.
 */
package ch.dornevik.xmobile.dialogs;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import ch.dornevik.xmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list to choose from. setItems closes the dialog on the first tap and reports that item;
 * setItemsMultiChoice shows check boxes and reports the checked items when the confirm button at
 * the end of the list is pressed. The items are shown through their toString.
 */
public class ChoiceDialog extends AbsDialog<ChoiceDialog> {

    private final ListView choicesList;
    /**
     * This field is null until setItemsMultiChoice creates the button, so calling
     * setConfirmButtonText before that throws a NullPointerException.
     */
    private Button confirmButton;

    public ChoiceDialog(Context context) {
        super(context);
        choicesList = findView(R.id.dialog_choice_list);
    }

    public <I> ChoiceDialog setItems(I[] items, OnItemSelectedListener<I> listener) {
        // Arrays.asList wraps the array without copying it, so later writes to the array show up
        // in the list.
        return setItems(Arrays.asList(items), listener);
    }

    public <I> ChoiceDialog setItems(List<I> items, OnItemSelectedListener<I> listener) {
        choicesList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_simple_text, items));
        choicesList.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener runs, and position indexes items directly
            // because this list has no header or footer.
            dismiss();
            listener.onItemSelected(position, items.get(position));
        });
        return this;
    }

    /**
     * selectionState[i] checks item i beforehand.
     */
    public <I> ChoiceDialog setItemsMultiChoice(List<I> items, boolean[] selectionState, OnItemsSelectedListener<I> listener) {
        confirmButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.item_footer_confirm, choicesList, false);
        // The footer is added before setAdapter, as older Android versions require, and it is
        // added as not selectable, so it never gets checked.
        choicesList.addFooterView(confirmButton, null, false);
        choicesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        choicesList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_simple_text_multichoice, items));
        for (int i = 0; i < items.size(); i++) {
            // selectionState must be at least as long as items, or this line throws
            // ArrayIndexOutOfBoundsException.
            choicesList.setItemChecked(i, selectionState[i]);
        }

        confirmButton.setOnClickListener(v -> {
            List<Integer> positions = new ArrayList<>();
            List<I> selectedItems = new ArrayList<>();
            SparseBooleanArray checked = choicesList.getCheckedItemPositions();
            // Only positions below items.size() are read, which leaves out the footer row at that
            // index. Example: with items A, B and C and rows 0 and 2 checked, the listener gets
            // positions [0, 2] and items [A, C].
            for (int i = 0; i < items.size(); i++) {
                if (checked.get(i)) {
                    positions.add(i);
                    selectedItems.add(items.get(i));
                }
            }
            dismiss();
            listener.onItemsSelected(positions, selectedItems);
        });
        return this;
    }

    public ChoiceDialog setConfirmButtonText(int textRes) {
        confirmButton.setText(textRes);
        return this;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_choice;
    }

    public interface OnItemSelectedListener<I> {
        void onItemSelected(int position, I item);
    }

    public interface OnItemsSelectedListener<I> {
        void onItemsSelected(List<Integer> positions, List<I> items);
    }
}
