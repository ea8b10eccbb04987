/*
 * Holds several lists of order-related models side by side in public fields, so code fills and
 * reads them directly without getters.
 */
package ch.dornevik.xmobile.module.order.helper;

import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.databasehandler.model.OrderStateModel;

import java.util.ArrayList;
import java.util.List;

public class OrderHelperModel {
    /**
     * Every list starts as an empty ArrayList, so a caller can add to or iterate over any of them
     * without a null check unless the field is reassigned to null.
     */
    public List<OrderSkipModel> orderSkips = new ArrayList<>();
    public List<OrderEffortModel> orderEfforts = new ArrayList<>();
    public List<OrderStateModel> orderStates = new ArrayList<>();
    public List<OrderRideModel> orderRides = new ArrayList<>();
    public List<OrderFileModel> orderFiles = new ArrayList<>();
    public List<OrderPackageItemModel> packageItems = new ArrayList<>();
    public List<OrderPackageItemControlModel> packageItemControls = new ArrayList<>();
}
