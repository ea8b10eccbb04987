/*
 * Callback that receives the clicked view together with a DetailState value.
 */
package ch.dornevik.xmobile.module.order.listeners;

import android.view.View;

import ch.dornevik.xmobile.module.order.enums.DetailState;

public interface DetailStateButtonClickListener {
    void onClick(View view, DetailState detailState);
}
