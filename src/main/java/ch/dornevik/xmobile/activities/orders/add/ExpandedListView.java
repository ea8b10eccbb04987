/*
 * Makes a ListView as tall as all of its rows, so it shows every item without scrolling inside
 * itself. On each draw it compares the adapter's item count with the count it last sized for. When
 * they differ, it estimates one row's height and writes the total height into its own layout
 * params, which asks for a new layout.
 */
package ch.dornevik.xmobile.activities.orders.add;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {

    /**
     * Item count the height was last computed for; starts at 0, so an empty list is never resized.
     */
    private int old_count = 0;
    private ViewGroup.LayoutParams params;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grow the list to the full height of all rows whenever the item count changes
        if(getCount() != old_count) {
            old_count = getCount();
            params = getLayoutParams();
            int temp_height = 0;
            if(old_count > 0) {
                View first = getChildAt(0);
                if(first != null) {
                    // Every row is taken to be as tall as the first visible child.
                    temp_height = getCount() * first.getHeight();
                } else {
                    // No child is laid out yet, so row 0 is built from the adapter and measured at
                    // the list's inner width with an unspecified height.
                    first = getAdapter().getView(0, null, this);
                    first.measure(View.MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    temp_height = getCount() * first.getMeasuredHeight();
                }
            }
            // Dividers sit only between rows; for example 4 rows of 50px with a 2px divider give
            // 200 + 3 * 2 = 206.
            params.height = temp_height + (getDividerHeight() * Math.max(getCount() - 1, 0));
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
