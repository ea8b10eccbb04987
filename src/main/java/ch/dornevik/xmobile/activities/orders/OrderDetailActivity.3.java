package ch.dornevik.xmobile.activities.orders;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderFileTable;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderFileModel;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.documents.pdf.PdfProcess;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.FileAction;
import ch.dornevik.xmobile.module.general.enums.FileType;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

/**
 * Shows one order, loaded by the "orderId" intent extra. It also receives the results of the
 * screens it starts, through the ActivityResultCallback it implements.
 */
public class OrderDetailActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {
	
	private Toolbar toolbar;
	private RelativeLayout wrapperButtons;
	private LinearLayout wrapperCustomer;
	private LinearLayout wrapperConstructionArea;
	private LinearLayout wrapperLoadingplace;
	private LinearLayout wrapperUnloadingplace;
	private LinearLayout wrapperRoute;
	private LinearLayout wrapperSkip;
	private LinearLayout wrapperDump;
	private LinearLayout wrapperInfotext;
	private LinearLayout wrapperAdditionalInfo;
	private LinearLayout wrapperSkips;
	private LinearLayout wrapperEfforts;
	private LinearLayout wrapperRides;
	private LinearLayout wrapperPackageitems;
	private LinearLayout wrapperPackageitemsControl;
	private LinearLayout wrapperAbladekontrolle;
	private LinearLayout wrapperAdditionaldata;
	private LinearLayout wrapperNotes;
	private LinearLayout wrapperFiles;
	private LinearLayout wrapperBarcode;
	private LinearLayout wrapperSignature;
	private TextView currentState;
	private TextView orderdataTitle;
	private TextView orderdata;
	private TextView customerAddress;
	private ImageView customerPhone;
	private ImageView customerLocation;
	private TextView constructionAreaAddress;
	private ImageView constructionAreaPhone;
	private ImageView constructionAreaLocation;
	private TextView loadingplaceAddress;
	private ImageView loadingplacePhone;
	private ImageView loadingplaceLocation;
	private TextView unloadingplaceAddress;
	private ImageView unloadingplacePhone;
	private ImageView unloadingplaceLocation;
	private TextView routeTitle;
	private TextView routeText;
	private TextView skipTitle;
	private TextView skip;
	private TextView dumpAddress;
	private ImageView dumpLocation;
	private TextView infoTextTitle;
	private TextView infoText;
	private TextView additionalInfoTitle;
	private TextView additionalInfo;
	private ImageView orderDataEdit;
	private Button launchSkips;
	private Button launchEfforts;
	private Button launchRides;
	private Button launchPackageitems;
	private Button launchPackageitemsControl;
	private Button launchAbladekontrolle;
	private Button launchAdditionaldata;
	private Button launchFiles;
	private Button launchNotes;
	private Button launchSignature;
	private ImageView signatureImage;
	private ImageView barcode;
	
	/**
	 * Results of screens started from here come back to this activity itself, as the
	 * ActivityResultCallback.
	 */
	private ActivityResultLauncher<Intent> activityResultLauncher;
	private OrderModel order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		init();
	}

	/**
	 * Order of steps matters. The order must be loaded first, because every later step
	 * dereferences it or the views. The launcher is registered here, during onCreate, so it exists
	 * before any button can use it.
	 */
	private void init() {
		setOrder();
		// A missing order ends the screen before any view is looked up or any state is changed.
		if (order == null) {
			Helper.showToastLong(this, R.string.order_not_found);
			finish(); //Auftrag nicht gefunden
			return;
		}
		initCallback();
		refViews();
		initToolbar();
		setListeners();
		setInitState();
		setButtonView();
		setViewValues();
	}

	private void initCallback() {
		// registerForActivityResult has to be called before the activity is started, which is why
		// it happens in onCreate and not on a click.
		activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
	}

	private void refViews() {
		// Layouts
		toolbar = (Toolbar)findViewById(R.id.order_detail_toolbar);
		wrapperButtons = (RelativeLayout)findViewById(R.id.order_detail_buttons_wrapper);
		wrapperCustomer = (LinearLayout)findViewById(R.id.order_detail_customer_wrapper);
		wrapperConstructionArea = (LinearLayout)findViewById(R.id.order_detail_constructionarea_wrapper);
		wrapperLoadingplace = (LinearLayout)findViewById(R.id.order_detail_loadingplace_wrapper);
		wrapperUnloadingplace = (LinearLayout)findViewById(R.id.order_detail_unloadingplace_wrapper);
		wrapperRoute = (LinearLayout)findViewById(R.id.order_detail_route_wrapper);
		wrapperSkip = (LinearLayout)findViewById(R.id.order_detail_skip_wrapper);
		wrapperDump = (LinearLayout)findViewById(R.id.order_detail_dump_wrapper);
		wrapperInfotext = (LinearLayout)findViewById(R.id.order_detail_infotext_wrapper);
		wrapperAdditionalInfo = (LinearLayout)findViewById(R.id.order_detail_additionalinfo_wrapper);
		wrapperSkips = (LinearLayout)findViewById(R.id.order_detail_skips_wrapper);
		wrapperEfforts = (LinearLayout)findViewById(R.id.order_detail_effort_wrapper);
		wrapperRides = (LinearLayout)findViewById(R.id.order_detail_rides_wrapper);
		wrapperPackageitems = (LinearLayout)findViewById(R.id.order_detail_packageitems_wrapper);
		wrapperPackageitemsControl = (LinearLayout)findViewById(R.id.order_detail_packageitemscontrol_wrapper);
		wrapperAbladekontrolle = (LinearLayout)findViewById(R.id.order_detail_abladekontrolle_wrapper);
		wrapperAdditionaldata = (LinearLayout)findViewById(R.id.order_detail_additionaldata_wrapper);
		wrapperNotes = (LinearLayout)findViewById(R.id.order_detail_notes_wrapper);
		wrapperFiles = (LinearLayout)findViewById(R.id.order_detail_files_wrapper);
		wrapperBarcode = (LinearLayout)findViewById(R.id.order_detail_barcode_wrapper);
		wrapperSignature = (LinearLayout)findViewById(R.id.order_detail_signature_wrapper);

		// Texts and icons
		currentState = (TextView)findViewById(R.id.order_detail_current_state);
		orderdataTitle = (TextView)findViewById(R.id.order_detail_orderdata_title_label);
		orderdata = (TextView)findViewById(R.id.order_detail_orderdata_title);
		customerAddress = (TextView)findViewById(R.id.order_detail_customer_address);
		customerPhone = (ImageView)findViewById(R.id.order_detail_customer_phone);
		customerLocation = (ImageView)findViewById(R.id.order_detail_customer_location);
		constructionAreaAddress = (TextView)findViewById(R.id.order_detail_constructionarea_address);
		constructionAreaPhone = (ImageView)findViewById(R.id.order_detail_constructionarea_phone);
		constructionAreaLocation = (ImageView)findViewById(R.id.order_detail_constructionarea_location);
		loadingplaceAddress = (TextView)findViewById(R.id.order_detail_loadingplace_address);
		loadingplacePhone = (ImageView)findViewById(R.id.order_detail_loadingplace_phone);
		loadingplaceLocation = (ImageView)findViewById(R.id.order_detail_loadingplace_location);
		unloadingplaceAddress = (TextView)findViewById(R.id.order_detail_unloadingplace_address);
		unloadingplacePhone = (ImageView)findViewById(R.id.order_detail_unloadingplace_phone);
		unloadingplaceLocation = (ImageView)findViewById(R.id.order_detail_unloadingplace_location);

		routeTitle = (TextView)findViewById(R.id.order_detail_route_title_label);
		routeText = (TextView)findViewById(R.id.order_detail_route_title);
		skipTitle = (TextView)findViewById(R.id.order_detail_skip_title_label);
		skip = (TextView)findViewById(R.id.order_data_skip_title);

		dumpAddress = (TextView)findViewById(R.id.order_detail_dump_address);
		dumpLocation = (ImageView)findViewById(R.id.order_detail_dump_location);

		infoTextTitle = (TextView)findViewById(R.id.order_detail_infotext_title);
		infoText = (TextView)findViewById(R.id.order_detail_infotext);
		additionalInfoTitle = (TextView)findViewById(R.id.order_detail_additionalinfo_text_label);
		additionalInfo = (TextView)findViewById(R.id.order_detail_additionalinfo_text);
		orderDataEdit = (ImageView)findViewById(R.id.order_detail_orderdata_edit);

		launchSkips = (Button)findViewById(R.id.order_detail_skips_show);
		launchEfforts = (Button)findViewById(R.id.order_detail_effort_show);
		launchRides = (Button)findViewById(R.id.order_detail_rides_show);
		launchPackageitems = (Button)findViewById(R.id.order_detail_packageitems_show);
		launchPackageitemsControl = (Button)findViewById(R.id.order_detail_packageitemscontrol_show);
		launchAdditionaldata = (Button)findViewById(R.id.order_detail_additionaldata_show);
		launchFiles = (Button)findViewById(R.id.order_detail_files_show);
		launchNotes = (Button)findViewById(R.id.order_detail_notes_show);

		barcode = (ImageView)findViewById(R.id.order_detail_barcode_image);
		signatureImage = (ImageView)findViewById(R.id.order_detail_signature_image);

		launchSignature = (Button)findViewById(R.id.order_detail_signature_show);
		launchAbladekontrolle = (Button)findViewById(R.id.order_detail_abladekontrolle_show);
	}

	private void initToolbar() {
		setSupportActionBar(toolbar);
	}

	private void setListeners() {
		// In the ISS_KANAL project the customer address stays unclickable. The customer's phone
		// and location icons still react.
		if (Settings.getProject(this) != Project.ISS_KANAL) {
			customerAddress.setOnClickListener(new OnAddressClicked());
		}
		constructionAreaAddress.setOnClickListener(new OnAddressClicked());
		loadingplaceAddress.setOnClickListener(new OnAddressClicked());
		unloadingplaceAddress.setOnClickListener(new OnAddressClicked());
		dumpAddress.setOnClickListener(new OnAddressClicked());
		customerPhone.setOnClickListener(new OnPhoneClicked());
		constructionAreaPhone.setOnClickListener(new OnPhoneClicked());
		loadingplacePhone.setOnClickListener(new OnPhoneClicked());
		unloadingplacePhone.setOnClickListener(new OnPhoneClicked());
		customerLocation.setOnClickListener(new OnLocationClicked());
		constructionAreaLocation.setOnClickListener(new OnLocationClicked());
		loadingplaceLocation.setOnClickListener(new OnLocationClicked());
		unloadingplaceLocation.setOnClickListener(new OnLocationClicked());
		dumpLocation.setOnClickListener(new OnLocationClicked());

		orderDataEdit.setOnClickListener(new OnButtonClicked());
		launchSkips.setOnClickListener(new OnButtonClicked());
		launchEfforts.setOnClickListener(new OnButtonClicked());
		launchRides.setOnClickListener(new OnButtonClicked());
		launchPackageitems.setOnClickListener(new OnButtonClicked());
		launchPackageitemsControl.setOnClickListener(new OnButtonClicked());
		launchAdditionaldata.setOnClickListener(new OnButtonClicked());
		launchFiles.setOnClickListener(new OnButtonClicked());
		launchNotes.setOnClickListener(new OnButtonClicked());
		launchSignature.setOnClickListener(new OnButtonClicked());
		launchAbladekontrolle.setOnClickListener(new OnButtonClicked());
	}

	/**
	 * This only runs from init, so the state changes once per creation of the screen, not on every
	 * resume.
	 */
	private void setInitState() {
		// Only a received order moves to read. Orders in any later state are left as they are.
		if(order.getDetailState() == DetailState.EMPFANGEN) {
			//Received order is opened now, so change state
			setDetailState(order, DetailState.GELESEN);
			//Send this state to server
			sendDetailState(order, DetailState.GELESEN);
		}
	}

	/**
	 * The order is read from the table again on every resume. This picks up changes made in the
	 * screens started from here, and a new intent set by onNewIntent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setOrder();
		// The order may have been removed while another screen was in front. In that case this
		// screen closes instead of showing stale data.
		if (order == null) {
			Helper.showToast(this, R.string.order_not_found);
			finish(); //Order not found
			return;
		}
		setViewValues();
		setButtonView();
	}

	/**
	 * when app already running, show this activity with new order
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent only takes effect at the next onResume, which reloads the order from its
		// "orderId".
		setIntent(intent);
	}

	/**
	 * The delivery note PDF is built when the screen goes away, and only for finished orders, with
	 * or without a signature.
	 */
	@Override
	protected void onDestroy() {
		// order is null when init ended the screen early, so the null check has to come before the
		// state check.
		if (order != null && (order.getDetailState() == DetailState.ABGESCHLOSSEN || order.getDetailState() == DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT)) {
			createAndSendDeliveryNotePdf();
		}
		super.onDestroy();
	}

	/**
	 * The DUERING, FRUTIGER and VOEGELE projects get no delivery note PDF from here.
	 */
	private void createAndSendDeliveryNotePdf() {
		if (Settings.getProject(this) == Project.DUERING) {
			return;
		}
		if (Settings.getProject(this) == Project.FRUTIGER) {
			return;
		}
		if (Settings.getProject(this) == Project.VOEGELE) {
			return;
		}
		PdfProcess pdfProcess = new PdfProcess(this, order, false);
		pdfProcess.setOnPdfCreatedListener(new PdfCreatedListener());
		pdfProcess.execute();
	}

	private void setOrder() {
		// A missing extra yields 0L. Whether that finds an order depends entirely on
		// OrderTable.get.
		long orderId = getIntent().getLongExtra("orderId", 0L);
		OrderTable tableHandle = new OrderTable(this);
		order = tableHandle.get(orderId);
	}

	/**
	 * Receives the PDF that PdfProcess built for this order.
	 */
	private class PdfCreatedListener implements PdfProcess.OnPdfCreatedListener {
		@Override
		public void onPdfCreated(File file) {
			// A null file means no PDF is available. Then no file record is written and the
			// "orderFinish" flag stays unset.
			if (file != null) {
				sendPdfToServer(file);
			}
		}

		/**
		 * Despite the name, this only stores a DELIVERY_RECEIPT file record with action ADD in
		 * OrderFileTable. It does not transfer anything itself.
		 */
		private void sendPdfToServer(File file) {
			OrderFileModel orderFileModel = new OrderFileModel();
			orderFileModel.setFileName(file.getName());
			orderFileModel.setOrderNr(order.getNr());
			orderFileModel.setTimestamp(System.currentTimeMillis());
			orderFileModel.setFileType(FileType.DELIVERY_RECEIPT);
			orderFileModel.setAction(FileAction.ADD);

			// Only the first delivery note after the order is finished carries the "orderFinish"
			// note. The flag is saved on the order before the file record is inserted, so later
			// PDFs of the same order go out without the note.
			if (!order.isDeliveryReciptAfterOrderFinishedSent()) {
				//Inform server the file is sent after order finished
				orderFileModel.setNote("orderFinish");
				order.setDeliveryReciptAfterOrderFinishedSent(true);
				OrderTable tableHandle = new OrderTable(OrderDetailActivity.this);
				tableHandle.update(order);
			}

			OrderFileTable tableHandle = new OrderFileTable(OrderDetailActivity.this);
			tableHandle.insert(orderFileModel);
		}
	}

	/**
	 * Called from init and again from onResume, so each setter must overwrite its views completely
	 * rather than append to them.
	 */
	private void setViewValues() {
		setValuesOrder();
		setValuesInfotext();
		setValuesCustomer();
		setValuesConstructionArea();
		setValuesLoadingplace();
		setValuesUnloadingplace();
		setValuesRoute();
		setValuesSkip();
		setValuesDump();
		setValuesAdditionalInfo();
		setValuesSkips();
		setValuesEfforts();
		setValuesRides();
		setValuesPackageItems();
		setValuesPackageItemsControl();
		setValuesAbladekontrolle();
		setValuesAdditionaldata();
		setValuesNotes();
		setValuesFiles();
		setValuesBarcode();
		setValuesSignature();
	}
}
