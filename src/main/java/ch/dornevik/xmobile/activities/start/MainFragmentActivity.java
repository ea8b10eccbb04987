/*
 * Start screen that shows two pages in a ViewPager, an info page at position 0 and a menu page at
 * position 1, and copies the stored server user and password into HttpHelper when it is created.
 * The info fragment calls back through onMenuIconSelected to move to the menu page, and the back
 * button moves from the menu page to the info page before it leaves the activity. After a
 * permission request, a missing background location permission brings up a warning dialog, and
 * this activity's dialog button handler either asks again or shows a toast. Tapping the toolbar
 * six times opens the local database support screen.
 */
package ch.dornevik.xmobile.activities.start;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.MainFragmentPageAdapter;
import ch.dornevik.xmobile.activities.info.VersionInfoActivity;
import ch.dornevik.xmobile.activities.support.SQLDatabaseActivity;
import ch.dornevik.xmobile.dialogs.AlertDialogFragment;
import ch.dornevik.xmobile.dialogs.ExitDialog;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Main start screen
 */
public class MainFragmentActivity extends AppCompatActivity
        implements
        MainInfoFragment.OnMainInfoFragmentSelectedListener,
        View.OnClickListener,
        android.content.DialogInterface.OnClickListener {

    // request code result for permissions
    public static final int PERMISSIONS_REQUEST_CODE = 11112;

    // fragment pager constants
    private static final int MAIN_INFO_FRAGMENT = 0;
    /**
     * The page positions must match the order in which initialize adds the fragments to the list.
     */
    private static final int MAIN_MENU_FRAGMENT = 1;

    // reference on views
    private ViewPager viewPager;
    private Toolbar toolbar;

    // count access button
    private int countAccess = 0;

    // =============================================================================================
    // View Lifecycle
    // =============================================================================================
    // INIT LIFECYCLE VIEW PART

    /**
     * On Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before refViews and initialize look up views by id; otherwise
        // findViewById returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        refViews();
        initialize();
    }

    /**
     * On Post Resume
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This runs on every resume, so the toolbar is set as the action bar again and gets its
        // click listener back each time.
        initToolbar();
    }

    // =============================================================================================
    // Init
    // =============================================================================================

    /**
     * Init references on views
     */
    private void refViews() {
        toolbar = findViewById(R.id.main_toolbar);
    }

    /**
     * Init toolbar for menu
     */
    private void initToolbar() {
        // init toolbar as actionbar
        setSupportActionBar(toolbar);
        // The app title is only set for this app variant; other variants keep the toolbar's
        // default title.
        if (Helper.isXmobileISS(this)) {
            toolbar.setTitle(getString(R.string.app_title));
        }
        // Toolbar taps go to onClick(View), which counts them toward opening the database screen.
        toolbar.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any permission result leads to the background
        // location check below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // check permission
        if (!PermissionHelper.hasPermission(this, getBackgroundPermissions())) {
            // show warning dialog
            new AlertDialogFragment(
                    this,
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_location_disabled_black,
                            getTheme()),
                    // title and message
                    getString(R.string.dialog_location_data_title),
                    getString(R.string.dialog_location_data),
                    // buttons
                    getString(R.string.settings_update),
                    getString(R.string.settings_update_no)
            ).show(getFragmentManager(), "alertDialog");
        }
    }

    /**
     * @return background permission request array
     */
    private String[] getBackgroundPermissions() {
        // The list stays empty unless the app variant is Xmobile or Xtime and the device runs
        // Android 10 (Q) or later. In that case it holds exactly one entry,
        // ACCESS_BACKGROUND_LOCATION.
        List<String> permissions = new ArrayList<>();
        if (Helper.isXmobile(this) || Helper.isXtime(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        // The zero-length array only supplies the element type; toArray returns an array sized to
        // the list, so it holds 0 or 1 entries.
        return permissions.toArray(new String[0]);
    }

    /**
     * This activity implements DialogInterface.OnClickListener, so it is passed to its dialogs and
     * their button presses arrive here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // get which button is pressed
        switch (which) {
            // positive button
            case DialogInterface.BUTTON_POSITIVE:
                // The result of this request comes back through onRequestPermissionsResult, which
                // shows the dialog again if the permission is still missing.
                ActivityCompat.requestPermissions(this, getBackgroundPermissions(), PERMISSIONS_REQUEST_CODE);
                break;
            // negative button
            case DialogInterface.BUTTON_NEGATIVE:
                // Declining only shows a toast, and nothing is requested.
                Helper.showToast(this, getString(R.string.settings_accept_no));
                break;
        }
    }

    /**
     * Initialize view and values
     */
    private void initialize() {
        // init view pager
        // list with all fragments
        List<Fragment> fragments = new Vector<Fragment>();
        // The fragments are added in the order given by MAIN_INFO_FRAGMENT (0) and then
        // MAIN_MENU_FRAGMENT (1).
        fragments.add(Fragment.instantiate(this, MainInfoFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, MainMenuFragment.class.getName()));
        // static init auth
        HttpHelper.setServerAutUser(Settings.getServerUser(this));
        // The credentials are read once in onCreate, so later changes to Settings are not passed
        // to HttpHelper until the activity is created again.
        HttpHelper.setServerAutPass(Settings.getServerPass(this));
        // init adapter and pager
        MainFragmentPageAdapter pageAdapter = new MainFragmentPageAdapter(super.getSupportFragmentManager(), fragments);
        // The viewPager field is only set here, and onBackPressed and onMenuIconSelected rely on
        // it.
        viewPager = (ViewPager) super.findViewById(R.id.mainpager);
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Init Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu layout
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.startscreen_menu, menu);
        // show teamviewer icon if activated in settings
        if (Settings.getShowTeamViewerButton(this)) {
            // The support item is shown only when the setting is on and the Play Store is
            // installed; if either is false, it stays hidden.
            menu.findItem(R.id.menu_teamviewer).setVisible(Helper.isPlayStoreInstalled(this));
        } else {
            menu.findItem(R.id.menu_teamviewer).setVisible(false);
        }
        return true;
    }

    /**
     * Action bar menu is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // exit application
            case R.id.menu_app_exit:
                (new ExitDialog(this, this)).show();
                break;
            // version info
            case R.id.menu_info:
                startActivity(new Intent(this, VersionInfoActivity.class));
                break;
            // team viewer client
            case R.id.menu_teamviewer:
                try {
                    // open download page in chrome
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://get.teamviewer.com/examplesupport"));
                    // Pinning the intent to Chrome throws ActivityNotFoundException when Chrome is
                    // missing, and that sends the code into the fallback below.
                    browserIntent.setPackage("com.android.chrome");
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e1) {
                    try {
                        // The fallback sends the same link without a package, so any installed
                        // browser can open it. If none can, a toast is shown.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://get.teamviewer.com/examplesupport")));
                    } catch (ActivityNotFoundException e2) {
                        Helper.showToast(this, R.string.no_browser_install);
                    }
                }
                break;
        }
        // The method returns false for every item, including the ones it handled above.
        return false;
    }

    // =============================================================================================
    // User actions
    // =============================================================================================

    /**
     * Back button pressed
     */
    @Override
    public void onBackPressed() {
        // get last pager position
        switch (viewPager.getCurrentItem()) {
            // info fragment -> end application
            case MAIN_INFO_FRAGMENT:
                // Back on the info page leaves the activity the normal way.
                super.onBackPressed();
                break;
            // menu fragment -> back to first pager
            case MAIN_MENU_FRAGMENT:
                // Back on the menu page only moves to the info page, without animation.
                viewPager.setCurrentItem(MAIN_INFO_FRAGMENT);
                break;
        }
    }

    /**
     * move pager to menu fragment
     */
    @Override
    public void onMenuIconSelected() {
        // The second argument animates the scroll to the menu page.
        viewPager.setCurrentItem(MAIN_MENU_FRAGMENT, true);
    }

    /**
     * If access key is pressed more than 5 times start local database debug and support views
     *
     * @param view  clicked view
     */
    public void onClick(View view) {
        countAccess++;
        // The check is "greater than 5", so the sixth tap starts the screen. For example, taps 1
        // to 5 raise the count to 5, and tap 6 makes it 6, which resets it to 0 and opens
        // SQLDatabaseActivity.
        if (countAccess > 5) {
            // Resetting the count first means another six taps are needed to open the screen
            // again.
            countAccess = 0;
            startActivity(new Intent(this, SQLDatabaseActivity.class));
        }
    }

}
