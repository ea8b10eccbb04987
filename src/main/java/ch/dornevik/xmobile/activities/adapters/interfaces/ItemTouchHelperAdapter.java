/*
 * Callbacks for moving a list item between positions or dismissing one.
 */
package ch.dornevik.xmobile.activities.adapters.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
