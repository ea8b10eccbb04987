package ch.dornevik.xmobile.activities.orders;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;

/**
 * Screen showing the details of a single order.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
    /**
     * Name of the Intent extra that carries the order id; whoever starts this screen must use this
     * same string as the key.
     */
    public static final String INTENT_KEY_ORDER_ID = "orderId";

    public static final int REQUEST_CODE_PICK_CONSTRUCTION_AREA = 1;

    private OrderModel order;

    private RelativeLayout wrapperButtons;

    private LinearLayout wrapperCustomer;
    private LinearLayout wrapperConstructionArea;
    private LinearLayout wrapperLoadingplace;
    private LinearLayout wrapperUnloadingplace;
    private LinearLayout wrapperDump;

    private LinearLayout wrapperRoute;

    private LinearLayout wrapperInfotext;

    private LinearLayout wrapperSkip;

    private LinearLayout wrapperAdditionaldata;

    private ImageView customerLocation;
    private ImageView constructionAreaLocation;
    private ImageView loadingplaceLocation;
    private ImageView unloadingplaceLocation;
    private ImageView dumpLocation;

    private TextView customerAddress;
    private TextView constructionAreaAddress;
    private TextView loadingplaceAddress;
    private TextView unloadingplaceAddress;
    private TextView dumpAddress;

    private TextView infoText;
    private TextView infoTextTitle;
    private TextView routeText;
    private TextView routeTitle;
    private TextView skip;
    private TextView skipTitle;

    private LinearLayout wrapperBarcode;
    private ImageView customerPhone;
    private ImageView constructionAreaPhone;
    private ImageView loadingplacePhone;
    private ImageView unloadingplacePhone;

    private ImageView barcode;

    private TextView orderdata;
    private TextView orderdataTitle;

    private ImageView orderDataEdit;

    private Button launchRides;

    private Button launchEfforts;

    private Button launchSkips;

    private LinearLayout wrapperAdditionalInfo;
    private TextView additionalInfo;
    private TextView additionalInfoTitle;

    private Button launchAdditionaldata;

    private LinearLayout wrapperRides;

    private LinearLayout wrapperEfforts;

    private LinearLayout wrapperSkips;

    /**
     * A launcher from the Activity Result API has to be registered before the activity reaches
     * STARTED, so it is kept in a field set up early instead of being created when a button is
     * tapped. This class is itself an ActivityResultCallback, so it can be passed as the callback.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    private Toolbar toolbar;

    private Button launchNotes;
    private Button launchSignature;
    private Button launchAbladekontrolle;
    private Button launchFiles;
    private Button launchPackageitems;
    private Button launchPackageitemsControl;

    private LinearLayout wrapperFiles;
    private LinearLayout wrapperNotes;
    private LinearLayout wrapperSignature;
    private LinearLayout wrapperAbladekontrolle;
    private LinearLayout wrapperPackageitems;
    private LinearLayout wrapperPackageitemsControl;

    private TextView currentState;

    private ImageView signatureImage;
}
