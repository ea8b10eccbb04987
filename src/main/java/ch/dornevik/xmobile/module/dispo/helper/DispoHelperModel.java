/*
 * Public mutable holder bundling one station with its order and that order's efforts, files,
 * package items, package item controls and goods, so they can be passed around together. The lists
 * start empty rather than null. The station and the order start null until a caller assigns them.
 */
package ch.dornevik.xmobile.module.dispo.helper;

import ch.dornevik.xmobile.databasehandler.model.DispoEffortModel;
import ch.dornevik.xmobile.databasehandler.model.DispoFileModel;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.databasehandler.model.DispoOrderModel;
import ch.dornevik.xmobile.databasehandler.model.DispoTourStationModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemControlModel;
import ch.dornevik.xmobile.databasehandler.model.OrderPackageItemModel;

import java.util.ArrayList;
import java.util.List;

public class DispoHelperModel {
    public DispoTourStationModel station = null;
    public DispoOrderModel dispoOrder = null;
    public List<DispoEffortModel> efforts = new ArrayList<>();
    public List<DispoFileModel> files = new ArrayList<>();
    public List<OrderPackageItemModel> packageItems = new ArrayList<>();
    public List<OrderPackageItemControlModel> packageItemControls = new ArrayList<>();
    public List<DispoGoodModel> orderGoods = new ArrayList<>();
}
