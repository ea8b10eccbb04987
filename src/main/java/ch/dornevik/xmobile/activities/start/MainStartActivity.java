/*
 * Shows the privacy screen at start and forwards at once to MainFragmentActivity when fine or
 * coarse location permission is held and the privacy policy was accepted before. Otherwise the
 * layout's buttons call onAccept, onReject or onOpenLink. Accepting stores the flag in Settings,
 * so later starts skip this screen as long as a location permission is also granted.
 */
package ch.dornevik.xmobile.activities.start;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.transfer.Settings;

public class MainStartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_start);
        forwardingAtPermissionPrivacy();
    }


    /**
     * Both conditions must hold: if acceptance is stored but no location permission is granted,
     * the screen stays visible.
     */
    private void forwardingAtPermissionPrivacy() {
        if ((PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                && Settings.getPrivacyPolicyAccepted(this)) {
            goToMainActivity();
        }
    }

    private void goToMainActivity() {
        Intent objIntent = new Intent(this, MainFragmentActivity.class);

        startActivity(objIntent);
        // finish removes this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    public void onReject(View view) {
        finish();
    }

    public void onAccept(View view) {
        Settings.setPrivacyPolicyAccepted(this, true);
        goToMainActivity();
    }

    public void onOpenLink(View view) {
        String url = getString(R.string.url);
        Intent objBrowserIntent;
        try {
            objBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The URL is first pinned to the Chrome package. If Chrome is missing, the catch
            // retries it with any app that handles ACTION_VIEW. If none exists, a toast shows the
            // URL instead.
            objBrowserIntent.setPackage("com.android.chrome");
            startActivity(objBrowserIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                objBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(objBrowserIntent);
            } catch (ActivityNotFoundException e) {
                Helper.showToast(this, getString(R.string.no_browser_datenschutz) + " " + url);
            }
        }
    }


}
