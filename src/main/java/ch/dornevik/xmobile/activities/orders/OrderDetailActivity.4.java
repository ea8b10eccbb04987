package ch.dornevik.xmobile.activities.orders;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderSkipTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderSkipModel;
import ch.dornevik.xmobile.definitions.Definitions;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.AddressCoordinates;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.Order;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * Shows one OrderModel split into sections. Each setValues method fills one section from order,
 * which must be set before any of them runs. Views are only hidden, never re-shown, except the
 * AMSLER phone icons. A later GONE therefore always wins over an earlier check.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private OrderModel order;

    private LinearLayout wrapperInfotext;
    private TextView infoTextTitle;
    private TextView infoText;
    private LinearLayout wrapperSkip;

    private TextView orderdataTitle;
    private TextView orderdata;
    private ImageView orderDataEdit;

    private LinearLayout wrapperCustomer;
    private TextView customerAddress;
    private ImageView customerPhone;
    private ImageView customerLocation;
    private LinearLayout wrapperConstructionArea;
    private TextView constructionAreaAddress;
    private ImageView constructionAreaPhone;
    private ImageView constructionAreaLocation;
    private LinearLayout wrapperLoadingplace;
    private TextView loadingplaceAddress;
    private ImageView loadingplacePhone;
    private ImageView loadingplaceLocation;
    private LinearLayout wrapperUnloadingplace;
    private TextView unloadingplaceAddress;
    private ImageView unloadingplacePhone;
    private ImageView unloadingplaceLocation;
    private LinearLayout wrapperRoute;
    private TextView routeTitle;
    private TextView routeText;
    private LinearLayout wrapperDump;
    private TextView dumpAddress;
    private ImageView dumpLocation;
    private TextView skipTitle;
    private TextView skip;

    /**
     * Builds two HTML columns side by side, labels in orderdataTitle and values in orderdata. Each
     * row must add exactly one "<br>" to both strings, or every label after it sits next to the
     * wrong value.
     */
    private void setValuesOrder() {
        StringBuilder orderdataTitleText = new StringBuilder();
        StringBuilder orderdataText = new StringBuilder();

        // The first label carries its own trailing "<br>" while the type value starts with one.
        // That is why the type label below has none, and why every later row puts "<br>" at its
        // start instead.
        orderdataTitleText.append(getString(R.string.number)).append(":<br>");
        orderdataText.append(order.getNr());

        orderdataTitleText.append(getString(R.string.type)).append(":");
        orderdataText.append("<br>").append(Order.getTypeText(this, order.getType()));

        if (Settings.getProject(this) == Project.ZUERCHER) {
            if (!order.getMandatorDescription().isEmpty()) {
                orderdataTitleText.append("<br>").append(getString(R.string.mandator)).append(":");
                orderdataText.append("<br>").append(order.getMandatorDescription());
            }
        }

        if (Settings.getProject(this) != Project.ZIMMERMANN && Settings.getProject(this) != Project.DUERING
                && Settings.getProject(this) != Project.ISS_KANAL && Settings.getProject(this) != Project.BTW
                && Settings.getProject(this) != Project.FRUTIGER) {
            orderdataTitleText.append("<br>").append(getString(R.string.planned_time)).append(":");
            orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getPlannedStartTime(), "dd.MM.yy HH:mm"));
            // On the same calendar day the end shows only the time, e.g. "dd.MM.yy HH:mm - HH:mm".
            // Otherwise both ends show the full date and time.
            if (Helper.isSameDate(order.getPlannedStartTime(), order.getPlannedEndTime()))
                orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "HH:mm"));
            else
                orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getPlannedEndTime(), "dd.MM.yy HH:mm"));
        }

        if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.05.12")) {
            // execution time
            if (!order.getExecutionStartTimeString().isEmpty() || Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) {
                // This label ends in ":<br>" because the value side breaks after " - ", so the
                // target time takes two lines in both columns. Drop one of the two breaks and
                // every following row shifts by a line.
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":<br>");
                orderdataText.append("<br>").append(order.getExecutionStartTimeString());
                orderdataText.append(" - <br>").append(order.getExecutionEndTimeString());
                if ((Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) && !order.getExecutionText().isEmpty())
                    orderdataText.append(" (").append(order.getExecutionText()).append(")");
            } else if (!order.getExecutionEndTimeString().isEmpty()) {
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                // For VOEGELE the bold tags wrap the leading "<br>" as well, and the closing tag
                // must follow the same condition so the markup stays balanced.
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("<b>");
                if (Settings.getProject(this) == Project.DUERING)
                    orderdataText.append("<br>bis spät. ").append(order.getExecutionEndTimeString());
                else
                    orderdataText.append("<br>bis ").append(order.getExecutionEndTimeString());
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("</b>");
            }
        } else if (Definitions.getVersionAs16Bit("1.06.02") >= Definitions.getVersionAs16Bit("1.01.09")) {
            // execution time
            if (Helper.isTimeSet(order.getExecutionStartTimeL()) || Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) {
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                // When isTimeSet is false for the start, only its date part is formatted. The end
                // is skipped entirely for ISS_KANAL.
                orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getExecutionStartTimeL(), Helper.isTimeSet(order.getExecutionStartTimeL()) ? "dd.MM.yy HH:mm" : "dd.MM.yy"));
                if (Helper.isTimeSet(order.getExecutionEndTimeL()) && Settings.getProject(this) != Project.ISS_KANAL)
                    if (Helper.isSameDate(order.getExecutionStartTimeL(), order.getExecutionEndTimeL()))
                        orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                    else
                        orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "dd.MM.yy HH:mm"));
                if ((Settings.getProject(this) == Project.ZIMMERMANN || Settings.getProject(this) == Project.FRUTIGER) && !order.getExecutionText().isEmpty())
                    orderdataText.append(" (").append(order.getExecutionText()).append(")");
            } else if (Helper.isTimeSet(order.getExecutionEndTimeL())) {
                orderdataTitleText.append("<br>").append(getString(R.string.target_time)).append(":");
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("<b>");
                if (Settings.getProject(this) == Project.DUERING)
                    orderdataText.append("<br>bis spät. ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                else
                    orderdataText.append("<br>bis ").append(Helper.getMillisAsFormattedString(order.getExecutionEndTimeL(), "HH:mm"));
                if (Settings.getProject(this) == Project.VOEGELE)
                    orderdataText.append("</b>");
            }
        }

        // An actual start of 0 or less counts as unset, and the row is left out. An end of 0 or
        // less shows the start alone.
        if ((order.getActualStartTime() > 0) && Settings.getProject(this) != Project.BTW && Settings.getProject(this) != Project.DUERING) {
            // actual time
            orderdataTitleText.append("<br>").append(getString(R.string.actual_time)).append(":");
            orderdataText.append("<br>").append(Helper.getMillisAsFormattedString(order.getActualStartTime(), "dd.MM.yy HH:mm"));
            if (order.getActualEndTime() > 0)
                if (Helper.isSameDate(order.getActualStartTime(), order.getActualEndTime()))
                    orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getActualEndTime(), "HH:mm"));
                else
                    orderdataText.append(" - ").append(Helper.getMillisAsFormattedString(order.getActualEndTime(), "dd.MM.yy HH:mm"));
        }

        // A vehicle number of 0 or less hides the whole vehicle row, including the
        // project-specific suffixes.
        if (order.getVehicleNr() > 0) {
            orderdataTitleText.append("<br>").append(getString(R.string.vehicle)).append(":");
            orderdataText.append("<br>").append(order.getVehicleNr());
            if (Settings.getProject(this) == Project.FRUTIGER)
                orderdataText.append(order.getReference1120().isEmpty() ? "" : " (" + order.getReference1120() + ")");
            if (Settings.getProject(this) == Project.NYFFENEGGER)
                orderdataText.append(order.getVehicleDescription().isEmpty() ? "" : " (" + order.getVehicleDescription() + ")");
        }
        // The trailer row depends on the description alone. A trailer number without a description
        // is not shown.
        if (!order.getTrailerDescription().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.trailer)).append(":");
            orderdataText.append("<br>").append(order.getTrailerNr()).append(" / ").append(order.getTrailerDescription()).append(order.getTrailerPoliceNr().isEmpty() ? "" : " (" + order.getTrailerPoliceNr() + ")");
        }
        if (!order.getDriverSignature().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.driver)).append(":");
            orderdataText.append("<br>").append(order.getDriverSignature())
                    .append(order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName())
                    .append(order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name());
        } else if (!(order.getDriverForename() + order.getDriverName()).isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.driver)).append(":");
            orderdataText.append("<br>").append(order.getDriverForename()).append(" ").append(order.getDriverName())
                    .append(order.getCoDriverName().isEmpty() ? "" : " / " + order.getCoDriverName())
                    .append(order.getCoDriver2Name().isEmpty() ? "" : " / " + order.getCoDriver2Name());
        }
        if (Settings.getProject(this) == Project.FLUECKIGER && !order.getResonsiblePerson().isEmpty()) {
            orderdataTitleText.append("<br>").append(getString(R.string.responsible_person)).append(":");
            orderdataText.append("<br>").append(order.getResonsiblePerson());
        }

        // Order fields are inserted as they are, so any '<' or '&' in them is read as markup by
        // fromHtml, not shown as text.
        orderdataTitle.setText(Html.fromHtml(orderdataTitleText.toString(), Html.FROM_HTML_MODE_LEGACY));
        orderdata.setText(Html.fromHtml(orderdataText.toString(), Html.FROM_HTML_MODE_LEGACY));
        // The edit icon is only ever hidden here, never made visible. It keeps whatever state the
        // layout gave it for other projects.
        if (Settings.getProject(this) == Project.DUERING)
            orderDataEdit.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER)
            orderDataEdit.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER && (order.getType().equalsIgnoreCase("s") || order.getType().equalsIgnoreCase("k")))
            orderDataEdit.setVisibility(View.GONE);
    }

    /**
     * setText must come first, so the interim storage line comes before the info text and any
     * earlier content is replaced.
     */
    private void setValuesInfotext() {
        // interimstorage on skiporder
        infoText.setText(getSkipOrderInterimStorageText());

        // info text
        infoText.append(getInfoText());

        // The text is trimmed first because both parts end in "\n". Otherwise text made only of
        // line breaks would keep the section visible.
        if (infoText.getText().toString().trim().isEmpty())
            wrapperInfotext.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER)
            infoTextTitle.setText(R.string.notes);
    }

    /**
     * Empty lines are dropped, and every kept line ends with "\n", so a non-empty result always
     * has a trailing line break.
     */
    private String getInfoText() {
        StringBuilder info = new StringBuilder();
        for (String line : order.getText())
            if (!line.isEmpty())
                info.append(line).append("\n");
        return info.toString();
    }

    private String getSkipOrderInterimStorageText() {
        String interimstorage = "";
        // Only orders of type "MU" (any case) are looked up. Each matching skip overwrites the
        // text, so with several interim-storage skips only the last one is shown.
        if (order.getType().equalsIgnoreCase("MU")) {
            OrderSkipTable orderSkipTable = new OrderSkipTable(this);
            for (OrderSkipModel skip : orderSkipTable.getAllFromOrder(order))
                if (skip.isUnloadInterimStorage())
                    interimstorage = skip.getSkipNr() + " - " + getText(R.string.skip_iterim_storage) + "\n";
        }
        return interimstorage;
    }

    private void setValuesCustomer() {
        String address = Helper.getAddress("\n", String.valueOf(order.getCustomerNr()), "",
                order.getCustomerName1(), order.getCustomerName2(), order.getCustomerStreet(),
                order.getCustomerZip(), order.getCustomerPlace(), order.getCustomerCountry());
        customerAddress.setText(address);
        if (address.isEmpty())
            wrapperCustomer.setVisibility(View.GONE);
        if (order.getCustomerContactPerson().isEmpty() && order.getCustomerContactPhone().isEmpty())
            customerPhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getCustomerAddressType()))
            customerLocation.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.GSCHWEND)
            wrapperCustomer.setVisibility(View.GONE);
    }

    /**
     * A non-zero getConstructionAreaOrObject shows the construction area address. Zero falls back
     * to the unload address.
     */
    private void setValuesConstructionArea() {
        String addressUnload = Helper.getAddress("\n", "",
                "", order.getUnloadName1(), order.getUnloadName2(), order.getUnloadStreet(),
                order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry());
        String address = order.getConstructionAreaOrObject() != 0 ?
                Helper.getAddress("\n", order.getConstructionAreaNr(), order.getConstructionAreaDescription(),
                        "", "", order.getConstructionAreaStreet(), order.getConstructionAreaZip(), order.getConstructionAreaPlace(),
                        order.getConstructionAreaCountry()) : addressUnload;
        constructionAreaAddress.setText(address);
        if (!order.getConstructionAreaTextlines().isEmpty()) {
            constructionAreaAddress.append("\n\n" + getString(R.string.rapportlines) + ":");
            for (String textline : order.getConstructionAreaTextlines())
                constructionAreaAddress.append("\n" + textline);
        }
        // Checks the view instead of address, so report lines alone keep the section visible even
        // with an empty address.
        if (constructionAreaAddress.getText().toString().isEmpty())
            wrapperConstructionArea.setVisibility(View.GONE);
        if (order.getConstructionAreaContactPerson().isEmpty() && order.getConstructionAreaContactPhone().isEmpty())
            constructionAreaPhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getConstructionAreaAddressType()))
            constructionAreaLocation.setVisibility(View.GONE);
        // BTW and GSCHWEND hide the section after all other checks, whatever its content.
        if (Settings.getProject(this) == Project.BTW)
            wrapperConstructionArea.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.GSCHWEND)
            wrapperConstructionArea.setVisibility(View.GONE);
    }

    private void setValuesLoadingplace() {
        String address = Helper.getAddress("\n", "", "",
                order.getLoadName1(), order.getLoadName2(), order.getLoadStreet(),
                order.getLoadZip(), order.getLoadPlace(), order.getLoadCountry());
        loadingplaceAddress.setText(address);
        if (address.isEmpty())
            wrapperLoadingplace.setVisibility(View.GONE);
        if (order.getLoadContactPerson().isEmpty() && order.getLoadContactPhone().isEmpty())
            loadingplacePhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getLoadAddressType()))
            loadingplaceLocation.setVisibility(View.GONE);
        // Must run after the contact check above. For AMSLER a non-empty second name shows the
        // phone icon even without a contact person or phone.
        if (Settings.getProject(this) == Project.AMSLER && !order.getLoadName2().isEmpty())
            loadingplacePhone.setVisibility(View.VISIBLE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER)
            wrapperLoadingplace.setVisibility(View.GONE);
    }

    private void setValuesUnloadingplace() {
        String address = Helper.getAddress("\n", "", "",
                order.getUnloadName1(), order.getUnloadName2(), order.getUnloadStreet(),
                order.getUnloadZip(), order.getUnloadPlace(), order.getUnloadCountry());
        unloadingplaceAddress.setText(address);
        if (address.isEmpty())
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (order.getUnloadContactPerson().isEmpty() && order.getUnloadContactPhone().isEmpty())
            unloadingplacePhone.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getUnloadAddressType()))
            unloadingplaceLocation.setVisibility(View.GONE);
        // New skip orders never show the unloading place, whatever the address holds.
        if (Order.isOrderNewSkipOrder(this, order))
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.AMSLER && !order.getUnloadName2().isEmpty())
            unloadingplacePhone.setVisibility(View.VISIBLE);
        if (Settings.getProject(this) == Project.RUEDI_ZUERCHER)
            wrapperUnloadingplace.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.FRUTIGER && order.getType().equalsIgnoreCase("M"))
            wrapperUnloadingplace.setVisibility(View.GONE);
    }

    /**
     * Both views are cleared first because everything after this only appends.
     */
    private void setValuesRoute() {
        routeTitle.setText("");
        routeText.setText("");

        // The title and value columns stay aligned only while each label adds one line. The
        // description adds two value lines for a single label.
        if (order.getRouteNr() > 0) {
            routeTitle.append(getString(R.string.nr));
            routeText.append(String.valueOf(order.getRouteNr()));
        }
        if (!order.getRouteText().isEmpty()) {
            routeTitle.append("\n" + getString(R.string.route_text));
            routeText.append("\n" + order.getRouteText());
        }
        if (!order.getRouteDescription1().isEmpty() || !order.getRouteDescription2().isEmpty()) {
            routeTitle.append("\n" + getString(R.string.description));
            routeText.append("\n" + order.getRouteDescription1());
            routeText.append("\n" + order.getRouteDescription2());
        }
        // The route section depends on the number alone. Route text or descriptions without a
        // number stay hidden.
        if (order.getRouteNr() <= 0)
            wrapperRoute.setVisibility(View.GONE);
    }

    private void setValuesSkip() {
        String skipNr = order.getSkipNr();
        String skipType = order.getSkipType();
        String skipTypeDescription = order.getSkipTypeDescription();
        String numberOfSkip = String.valueOf(order.getNumberOfSkips());
        String movementType = Order.getMovementTypeText(this, order.getSkipMovementType());

        skipTitle.setText("");
        skip.setText("");

        // Number and count are always listed, while type, designation and movement type appear
        // only when non-empty.
        skipTitle.append(getString(R.string.number) + ":");
        skip.append(skipNr);
        // skip type
        if (!skipType.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.type) + ":");
            skip.append("\n" + skipType);
        }
        // skip type description
        if (!skipTypeDescription.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.designation) + ":");
            skip.append("\n" + skipTypeDescription);
        }
        // number
        skipTitle.append("\n" + getString(R.string.count) + ":");
        skip.append("\n" + numberOfSkip);

        if (!movementType.isEmpty()) {
            skipTitle.append("\n" + getString(R.string.movement_type) + ":");
            skip.append("\n" + movementType);
            // The weighing suffix appears only when a movement type is shown.
            if (Settings.getProject(this) == Project.JOSEFFREY && order.isWeighing1014())
                skip.append(" - wägen");
        }

        // An empty skip number hides the section even though the rest was filled in.
        if (order.getSkipNr().isEmpty()) wrapperSkip.setVisibility(View.GONE);
        if (Order.isOrderNewSkipOrder(this, order)) wrapperSkip.setVisibility(View.GONE);
    }

    private void setValuesDump() {
        String address = Helper.getAddress("\n", String.valueOf(order.getDumpNr()), order.getDumpDescription(),
                order.getDumpName1(), order.getDumpName2(), order.getDumpStreet(),
                order.getDumpZip(), order.getDumpPlace(), order.getDumpCountry());
        dumpAddress.setText(address);
        // A result of just "0" is treated as empty. This covers a dump number of 0 when getAddress
        // returns only that number.
        if (address.isEmpty() || address.equals("0"))
            wrapperDump.setVisibility(View.GONE);
        if (!AddressCoordinates.isAddressCoordinatesSettable(this, order.getDumpAddressType()))
            dumpLocation.setVisibility(View.GONE);
        // New skip orders and DUERING never show the dump, whatever address or coordinates it has.
        if (Order.isOrderNewSkipOrder(this, order))
            wrapperDump.setVisibility(View.GONE);
        if (Settings.getProject(this) == Project.DUERING)
            wrapperDump.setVisibility(View.GONE);
    }
}
