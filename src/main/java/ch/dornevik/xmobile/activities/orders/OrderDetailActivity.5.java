package ch.dornevik.xmobile.activities.orders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.dispo.OrderPackageItemControlActivity;
import ch.dornevik.xmobile.activities.dispo.OrderPackageItemsActivity;
import ch.dornevik.xmobile.databasehandler.AddressCoordinatesTable;
import ch.dornevik.xmobile.databasehandler.MaterialTypeTable;
import ch.dornevik.xmobile.databasehandler.OrderEffortTable;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderPackageItemTable;
import ch.dornevik.xmobile.databasehandler.OrderRideTable;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.model.MaterialTypeModel;
import ch.dornevik.xmobile.databasehandler.model.OrderEffortModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderRideModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.dialogs.StandardDialog;
import ch.dornevik.xmobile.helper.BitmapHelper;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.OrderOrigin;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.module.order.enums.OrderState;
import ch.dornevik.xmobile.module.order.enums.TimeTypeOrder;
import ch.dornevik.xmobile.module.order.helper.OrderHandlingHelper;
import ch.dornevik.xmobile.module.order.views.StateButtonView;
import ch.dornevik.xmobile.navigation.Navigation;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.util.List;

/**
 * Order detail screen. Each setValues method hides or relabels one block depending on the
 * configured project and the data stored for the order.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private LinearLayout wrapperNotes;
    private LinearLayout wrapperAdditionaldata;
    private LinearLayout wrapperAdditionalInfo;
    private LinearLayout wrapperSkips;
    private LinearLayout wrapperEfforts;
    private LinearLayout wrapperRides;
    private LinearLayout wrapperSignature;
    private LinearLayout wrapperBarcode;
    private LinearLayout wrapperFiles;
    private LinearLayout wrapperPackageitems;
    private LinearLayout wrapperPackageitemsControl;
    private LinearLayout wrapperAbladekontrolle;
    private RelativeLayout wrapperButtons;

    private ImageView barcode;
    private ImageView signatureImage;

    private Button launchEfforts;
    private Button launchRides;
    private Button launchFiles;
    private TextView additionalInfoTitle;
    private TextView additionalInfo;
    private TextView currentState;

    private OrderModel order;

    /**
     * Title and value views are filled in step, one title line for each value line, so both start
     * cleared. Each block adds "\n" only when its view already has text, which avoids a leading
     * blank line.
     */
    private void setValuesAdditionalInfo() {
        additionalInfoTitle.setText("");
        additionalInfo.setText("");

        if(Settings.getProject(this) == Project.DUERING) {
            if (!order.getSpecialAddition1023().isEmpty()) {
                additionalInfoTitle.append(getString(R.string.special_addition) + ":");
                additionalInfo.append(order.getSpecialAddition1023());
            }

            if (!order.getMaterialtypeDescription1023().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.material_name) + ":");

                // first non-empty effort note
                String addInfo = "";
                for (OrderEffortModel orderEffort : new OrderEffortTable(this).get(order)){
                    if (!orderEffort.getNote().isEmpty()) {
                        addInfo = orderEffort.getNote();
                        break;
                    }
                }
                // Worked example: description "Gravel" with the effort note "2 loads" gives
                // "Gravel 2 loads". The customer-charge suffix comes from the order flag, not from
                // the effort.
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getMaterialtypeDescription1023() + (addInfo.isEmpty() ? "" : " " + addInfo) + (order.isChargingOfCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
            }

            if (!order.getVehicleType1023().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.vehicle_type) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getVehicleType1023());
            }

            if (!order.getTrailerDescription().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.trailer) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getTrailerDescription());
            }

            if (!order.getDriverName().isEmpty()) {
                additionalInfoTitle.append((additionalInfoTitle.getText().toString().isEmpty() ? "" : "\n") + getString(R.string.driver) + ":");
                additionalInfo.append((additionalInfo.getText().toString().isEmpty() ? "" : "\n") + order.getDriverName() + " " + order.getDriverForename());
            }
        }
        else {
            // Without an order material description, the first effort whose material number
            // resolves to a material type is shown. The break keeps it to one line, and efforts
            // with unknown numbers are skipped.
            if(order.getMaterialDescription().isEmpty()) {
                for (OrderEffortModel orderEffort : new OrderEffortTable(this).get(order)) {
                    MaterialTypeModel materialType = new MaterialTypeTable(this).get(orderEffort.getMaterialNr());
                    if (materialType != null) {
                        additionalInfoTitle.append(getString(R.string.material) + ":");
                        additionalInfo.append( materialType.getDescription()
                                            + (materialType.getUnit().isEmpty() ? "" : " (" + materialType.getUnit() + ")")
                                            + (orderEffort.isMaterialOnCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
                        break;
                    }
                }
            }
            else {
                additionalInfoTitle.append(getString(R.string.material) + ":");
                additionalInfo.append(order.getMaterialDescription()
                                    + (order.getMaterialUnit().isEmpty() ? "" : " (" + order.getMaterialUnit() + ")")
                                    + (order.isChargingOfCustomer() ? " - " + getString(R.string.material_on_customer) : ""));
            }

            // Non-empty payload entries are joined with newlines, so ["A", "", "B"] gives "A\nB".
            // getPayload1743 is used only when every entry is empty.
            java.lang.StringBuilder payload = new java.lang.StringBuilder();
            for(String str : order.getPayload()) {
                if(!str.isEmpty()) {
                    if(payload.length() > 0)
                        payload.append("\n");

                    payload.append(str);
                }
            }
            if(payload.length() == 0 && !order.getPayload1743().isEmpty()) {
                payload = new java.lang.StringBuilder(order.getPayload1743());
            }

            if(payload.length() > 0) {
                additionalInfoTitle.append(getString(R.string.payload) + ":");
                additionalInfo.append(payload.toString());
            }
        }

        // Runs after the texts are built and replaces every per-line title with one heading, so
        // for FRUTIGER the titles no longer line up with the value lines.
        if(Settings.getProject(this) == Project.FRUTIGER)
        {
            additionalInfoTitle.setText(R.string.ladeinfos);
        }

        // Whitespace-only text still hides the block, and MAXMUELLER always hides it. Nothing here
        // sets it back to VISIBLE, so a block once hidden stays hidden for later calls.
        if(additionalInfo.getText().toString().trim().isEmpty() || Settings.getProject(this) == Project.MAXMUELLER)
        {
            wrapperAdditionalInfo.setVisibility(View.GONE);
        }
    }

    private void setValuesSkips(){
        List<OrderSkipModel> skips = new OrderSkipTable(this).getAllFromOrder(order);
        if(skips.isEmpty()){
            wrapperSkips.setVisibility(View.GONE);
        }
    }

    private void setValuesEfforts(){
        List<OrderEffortModel> efforts = new OrderEffortTable(this).get(order);
        launchEfforts.setText(getString(R.string.efforts_value_count, "" + efforts.size()));

        // Checks run in sequence, so later project checks override the count text set above. Keep
        // this order when adding projects.
        if(Settings.getProject(this) == Project.DUERING){
            launchEfforts.setText(getString(R.string.additional_efforts));
        }
        if(Settings.getProject(this) == Project.FRUTIGER || Settings.getProject(this) == Project.HUNN){
            wrapperEfforts.setVisibility(View.GONE);
        }
        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            // Order type letters are compared case-insensitively. For RUEDI_ZUERCHER, "r" relabels
            // the button, while "s" and "k" hide the efforts block.
            if(order.getType().equalsIgnoreCase("r")){
                launchEfforts.setText(R.string.number_of_kilometers);
            }

            if(order.getType().equalsIgnoreCase("s") || order.getType().equalsIgnoreCase("k")){
                wrapperEfforts.setVisibility(View.GONE);
            }
        }
    }

    private void setValuesRides(){
        // Projects in this list never show the rides block. RUEDI_ZUERCHER keeps it with its own
        // label.
        if(Settings.getProject(this) == Project.AMSLER ||
                Settings.getProject(this) == Project.HUNN ||
                Settings.getProject(this) == Project.BTW ||
                Settings.getProject(this) == Project.DUERING ||
                Settings.getProject(this) == Project.FRUTIGER ||
                Settings.getProject(this) == Project.NYFFENEGGER ||
                Settings.getProject(this) == Project.ISS_KANAL ||
                Settings.getProject(this) == Project.HUBER_KANALSERVICE){
            wrapperRides.setVisibility(View.GONE);
        }

        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            launchRides.setText(R.string.enter_rides);
        }
    }

    /**
     * Counts only package items of this order number with ORDER origin.
     */
    private void setValuesPackageItems(){
        if(new OrderPackageItemTable(this).getAllOfOrder(order.getNr(), OrderOrigin.ORDER).isEmpty()){
            wrapperPackageitems.setVisibility(View.GONE);
        }
    }

    private void setValuesPackageItemsControl(){
        // Visibility follows the setting only by hiding. Nothing here makes the block visible
        // again.
        if(!Settings.isPackageItemControlsEnabled(this)){
            wrapperPackageitemsControl.setVisibility(View.GONE);
        }
    }

    private void setValuesAbladekontrolle(){
        if(!Settings.isAbladekontrolleEnabled(this)){
            wrapperAbladekontrolle.setVisibility(View.GONE);
        }
    }

    private void setValuesAdditionaldata(){
        // Only DUERING, ISS_KANAL and KILCHMANN show the additional-data block, each retitling the
        // title and the button the same way. Every other project hides it.
        switch (Settings.getProject(this)){
            case DUERING: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.quantities);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.quantities);
                break;
            }
            case ISS_KANAL: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.evaluation);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.evaluation);
                break;
            }
            case KILCHMANN: {
                wrapperAdditionaldata.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.order_detail_additionaldata_title)).setText(R.string.delivery_note);
                ((Button)findViewById(R.id.order_detail_additionaldata_show)).setText(R.string.delivery_note);
                break;
            }
            default: {
                wrapperAdditionaldata.setVisibility(View.GONE);
            }
        }
    }

    private void setValuesNotes(){
        if(Settings.getProject(this) == Project.DUERING){
            wrapperNotes.setVisibility(View.GONE);
        }
        if(Settings.getProject(this) == Project.FRUTIGER){
            wrapperNotes.setVisibility(View.GONE);
        }
    }

    private void setValuesFiles(){
        // Only files that currently exist are counted, e.g. "(3)" for three existing files.
        // ZUERCHER then replaces this text.
        int fileCount = new OrderFileTable(this).getExistingFiles(order).size();
        String filebuttonText = getString(R.string.documents) + " (" + fileCount + ")";
        launchFiles.setText(filebuttonText);

        if(Settings.getProject(this) == Project.ZUERCHER){
            launchFiles.setText(R.string.add_photos);
        }

        if(Settings.getProject(this) == Project.RUEDI_ZUERCHER){
            wrapperFiles.setVisibility(View.GONE);
        }
    }

    /**
     * The barcode encodes the order number and is sized with the signature dimensions. On failure
     * only a toast is shown, and the wrapper stays visible with no image.
     */
    private void setValuesBarcode(){
        if(Settings.getProject(this) == Project.ZUERCHER){
            try{
                Bitmap image = BitmapHelper.createBarcodeBitmap(
                        String.valueOf(order.getNr()),
                        (int)getResources().getDimension(R.dimen.signature_width),
                        (int)getResources().getDimension(R.dimen.signature_height));

                barcode.setImageBitmap(image);
            }
            catch(Exception e){
                Helper.showToast(this, "Barcode konnte nicht erstellt werden");
            }
        }
        else{
            wrapperBarcode.setVisibility(View.GONE);
        }
    }

    private void setValuesSignature(){
        // Clearing first makes the ImageView reload even when the signature was rewritten to the
        // same file path, since setImageURI skips a URI equal to the current one.
        signatureImage.setImageURI(null);
        if(Order.isOrderWithSignature(this)){
            File image = Order.getSignature(this, order);
            if(image.exists()){
                signatureImage.setImageURI(Uri.fromFile(image));
                signatureImage.setVisibility(View.VISIBLE);
            }
            else{
                signatureImage.setVisibility(View.GONE);
            }
        }
        else{
            wrapperSignature.setVisibility(View.GONE);
        }
        // RUEDI_ZUERCHER hides the signature block even after the branch above has set it up.
        if(Settings.getProject(this)== Project.RUEDI_ZUERCHER){
            wrapperSignature.setVisibility(View.GONE);
        }
    }

    /**
     * These wrappers pass this activity to OrderHandlingHelper. The state setters take an explicit
     * order; the others use the field.
     */
    private void setState(OrderModel order, OrderState orderState){
        OrderHandlingHelper.setState(this, order, orderState);
    }

    private void setDetailState(OrderModel order, DetailState detailState){
        OrderHandlingHelper.setDetailState(this, order, detailState);
    }

    private void sendDetailState(OrderModel order, DetailState detailState){
        OrderHandlingHelper.sendDetailState(this, order, detailState);
    }

    private void addRide(long driveTime, long meters){
        OrderHandlingHelper.addRide(this, order, driveTime, meters);
    }

    /**
     * Times added without a comment use an empty comment id.
     */
    private void addTimes(TimeTypeOrder timeType, long start, long stop){
        addTimes(timeType, start, stop, "");
    }

    private void addTimes(TimeTypeOrder timeType, long start, long stop, String commentId){
        OrderHandlingHelper.addTimes(this, order, timeType, start, stop, commentId);
    }

    /**
     * The options menu is invalidated so it is rebuilt for the new state. The button view is
     * rebuilt rather than updated, and the state label is recoloured from the detail state.
     */
    private void setButtonView(){
        invalidateOptionsMenu();
        wrapperButtons.removeAllViews();
        wrapperButtons.addView(getButtonView());

        int color = ContextCompat.getColor(this, DetailState.getColorOfStatus(order.getDetailState()));
        setCurrentStateLable(color, getString(R.string.state) + ":  " + DetailState.getTextFromState(this, order, order.getDetailState()));
    }

    private void setCurrentStateLable(int color, String text){
        currentState.setTextColor(color);
        currentState.setText(text);
    }

    private View getButtonView(){
        StateButtonView stateButtonView = new StateButtonView(this);

        return stateButtonView.getView(order, stateButtonClickListener);
    }

    private void launchNavigation(double lat, double lng, String company, String street, String zip, String city, int addressId){
        Navigation navigation = new Navigation(this);
        // Both coordinates equal to -1.0 means there are no stored coordinates, so the geo point
        // is looked up by address id instead. A single -1.0 still takes the coordinate path.
        if(lat == -1.0 & lng == -1.0){
            navigation.startNavigation(new AddressCoordinatesTable(this).getGeoPointFromAddressId(addressId));
        }
        else{
            navigation.startNavigation(lat, lng, company, street, zip, city);
        }
    }

    private void launchRidesActivity(){
        Intent intent = new Intent(this, OrderRidesActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    private void launchRideActivity(int orderRideId){
        OrderRideModel orderRide = new OrderRideTable(this).get(order, orderRideId);
        if(orderRide != null){
            Intent intent = new Intent(this, OrderRideActivity.class);
            intent.putExtra("rideId", orderRide.getId());
            startActivity(intent);
        }
    }

    private void launchDataActivity(){
        Intent intent = new Intent(this, OrderDataActivity.class);
        intent.putExtra("id", order.getId());
        startActivity(intent);
    }

    private void launchSkipsActivity(){
        Intent intent = new Intent(this, OrderSkipsActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    private void launchEffortsActivity(boolean manuallyCalled){
        Intent intent = new Intent(this, OrderEffortsActivity.class);
        intent.putExtra("orderId", order.getId());
        intent.putExtra("manuallyCalled", manuallyCalled);
        startActivity(intent);
    }

    /**
     * KILCHMANN has no branch of its own, so it falls through to the generic activity.
     */
    private void launchOrderAdditionaldataActivity(){
        if(Settings.getProject(this) == Project.DUERING){
            Intent intent = new Intent(this, OrderAdditionDueringActivity.class);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        else if(Settings.getProject(this) == Project.ISS_KANAL){
            Intent intent = new Intent(this, OrderAdditionISSKanalActivity.class);
            intent.putExtra("id", order.getId());
            startActivity(intent);
        }
        else{
            Intent intent = new Intent(this, OrderAdditionaldataActivity.class);
            // This branch sends order.getId() under the key "orderNr", unlike the "id" key used by
            // the two project-specific branches.
            intent.putExtra("orderNr", order.getId());
            startActivity(intent);
        }
    }

    private void launchPackageItemsActivity(){
        Intent intent = new Intent(this, OrderPackageItemsActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        // Package-item screens receive the order number, not the id, under "orderId", together
        // with the ORDER origin value.
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchPackageItemControlActivity(){
        Intent intent = new Intent(this, OrderPackageItemControlActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchAbladekontrolleActivity(){
        Intent intent = new Intent(this, OrderAbladekontrolleActivity.class);
        intent.putExtra("orderOrigin", OrderOrigin.ORDER.getValue());
        intent.putExtra("orderId", order.getNr());
        startActivity(intent);
    }

    private void launchNotesActivity(){
        Intent intent = new Intent(this, OrderNotesActivity.class);
        intent.putExtra("orderId", order.getId());
        startActivity(intent);
    }

    private void launchFilesActivity(){
        Intent intent = new Intent(this, OrderFilesActivity.class);
        intent.putExtra("orderNr", order.getNr());
        startActivity(intent);
    }

    private void startSignatureActivity(){
        Intent intent = new Intent(this, OrderSignatureActivity.class);
        // The key is lowercase "ordernr" and carries the order number.
        intent.putExtra("ordernr", order.getNr());
        startActivity(intent);
    }

    /**
     * Yes and No each get a listener built for the passed order, not the field.
     */
    private void prepareOrderStartQuestionDialog(OrderModel order){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.there_is_already_an_other_order_active));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new OrderStartQuestionDialogClickListener(order));
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new OrderStartQuestionDialogClickListener(order));
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Finishing is blocked while any numbered skip lacks its number, and OK on that dialog jumps
     * to the skips screen. HUNN finishes without the confirmation question.
     */
    private void orderFinish(){
        if(!isSkipsCompleted()){
            new StandardDialog(this, R.style.DornevikTheme)
                    .setTopColorRes(R.color.dornevik_red)
                    .setIcon(R.drawable.ic_error_outline_white)
                    .setTitle(R.string.skip_number_is_missing)
                    .setMessage(getString(R.string.the_numer_from_at_least_one_skip_has_not_yet_been_entered) + ". "
                            + getString(R.string.please_insert_skipnumber_to_complete_the_order) + ".")
                    .setPositiveButton(R.string.ok, view -> launchSkipsActivity())
                    .show();
        }
        else{
            if(Settings.getProject(this) == Project.HUNN){
                setOrderFinish();
            }
            else{
                prepareOrderFinishQuestionDialog();
            }
        }
    }

    /**
     * A skip counts as incomplete only if it requires a number and getSkip2Nr is empty. An order
     * with no skips passes.
     */
    private boolean isSkipsCompleted(){
        List<OrderSkipModel> orderSkips = new OrderSkipTable(this).getAllFromOrder(order);
        for(OrderSkipModel orderSkip : orderSkips){
            if(orderSkip.isSkipWithNr() && orderSkip.getSkip2Nr().isEmpty()){
                return false;
            }
        }
        return true;
    }

    private void prepareOrderFinishQuestionDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.finish_order_question));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), new OrderFinishQuestionDialogClickListener());
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new OrderFinishQuestionDialogClickListener());
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * One listener class serves both buttons and branches on which. Any other button value does
     * nothing.
     */
    private class OrderFinishQuestionDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which==DialogInterface.BUTTON_POSITIVE){
                setOrderFinish();
            }
            if(which==DialogInterface.BUTTON_NEGATIVE){
                dialog.cancel();
            }
        }
    }
}
