/*
 * Runs an Lsva declaration from one screen and shows its progress. onStart subscribes to events
 * and calls initLsva, which stops when there is no internet. In Lsva builds without the enabled
 * flag, it asks for phone-state permission and then fetches license and settings over https,
 * falling back to http when a call fails; a successful license reply sets the flag and calls
 * initLsva again. With the flag set, checkValidity checks the stored settings and runLsva starts
 * LSVA.runDeclaration, whose LsvaStateChangedEvent posts drive manageAction on the main thread.
 * The static LSVA.isStoppedFromOutside is cleared at each initLsva and set in onStop.
 */
package ch.dornevik.xmobile.activities.lsva;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.LsvaStateChangedEvent;
import ch.dornevik.xmobile.databasehandler.model.SettingsModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.HttpHelper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.json.packages.JsonLsvaLicense;
import ch.dornevik.xmobile.json.packages.JsonSettings;
import ch.dornevik.xmobile.lsva.LSVA;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.lsva.enums.LsvaState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/***
 Activity zur Durchführung einer Lsva-Datenabgabe
 ***/
public class LsvaActivity extends AppCompatActivity
{ 	
	/**
	 * Request codes passed with the permission requests and matched again in
	 * onRequestPermissionsResult to pick the granted or denied handler.
	 */
	private static final int PERMISSION_REQUEST_READ_PHONE_STATE = 1;
	private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
	private TextView actionState, actionDetailstate;
	private TextView lastDeclaration, result;
	private Button retryButton;
	private ProgressBar actionProgressBar;
	private RelativeLayout resultWrapper;
	private Toolbar toolbar;
	/**
	 * Frame animations taken from the check and error views' backgrounds in setAnimation;
	 * startAnimation relies on them being set first.
	 */
	private AnimationDrawable checkAnimation = null, errorAnimation = null;
	private ImageView check, error;

	/**
	 * Order matters: the views must be looked up before initValues and setAnimation use them.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsva);

		getViews();
		initToolbar();
		initValues();
		setAnimation();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Subscribing comes before initLsva, so the activity already receives state events when
		// the run starts posting them.
		EventBus.getDefault().register(this);

		initLsva();
	}

	@Override
	protected void onStop()
	{
		// Unregistering stops view updates once the screen is hidden, and the static LSVA flag is
		// raised; initLsva lowers it again on the next start.
		EventBus.getDefault().unregister(this);
		LSVA.isStoppedFromOutside = true;
		super.onStop();
	}

	private void getViews()
	{
		toolbar = findViewById(R.id.lsva_toolbar);
		resultWrapper = findViewById(R.id.lsva_result_wrapper);
		result = findViewById(R.id.lsva_result);
		actionProgressBar = findViewById(R.id.lsva_action_progressbar);
		actionState = findViewById(R.id.lsva_action_state);
		actionDetailstate = findViewById(R.id.lsva_action_detailstate);
		retryButton = findViewById(R.id.lsva_retry);
		lastDeclaration = findViewById(R.id.lsva_info_last_declaration);
		check = findViewById(R.id.lsva_animation_check);
		error = findViewById(R.id.lsva_animation_error);
	}

	private void initToolbar()
	{
		setSupportActionBar(toolbar);
	}

	/**
	 * Resets the status texts and the retry button, and in Lsva builds clears the enabled flag, so
	 * each creation or retry repeats the license and settings requests before a run.
	 */
	private void initValues()
	{
		// Anzeige für letzte Datenabgabe
		long lastDeclarationTime = Settings.getLastLsvaDeclaration(this);
		setLastDeclaration(lastDeclarationTime);

		setActionState("");
		setActionDetailstate("");
		setRetryButtonVisibility(false);

		if (Helper.isLsva(this) || Helper.isLsvaMobileObjects(this))
			Settings.setLsvaEnabled(this, false);
	}

	/** Fehler werden während des Ausführen ausgeschlossen. Wurden alle Tests bestanden, dann wird LSVA ausgeführt. **/
	private void initLsva()
	{
		// Cleared first so that a run started from here isn't seen as stopped after an earlier
		// onStop.
		LSVA.isStoppedFromOutside = false;

		// Without a connection neither the license requests nor the declaration can proceed, so
		// the retry button is the only way forward.
		if (!Helper.isInternetConnected(this))
		{
			setActionBarVisibility(false);
			setRetryButtonVisibility(true);
			setActionState(getString(R.string.no_internetconnection_available));
			setActionDetailstate(getString(R.string.please_check_internetconnection));
			return;
		}

		if (Helper.isLsva(this) || Helper.isLsvaMobileObjects(this))
		{
			// An empty server address is replaced by the built-in host and port before the license
			// and settings requests below.
			if (Settings.getServerIP1(this).isEmpty())
			{
				//Use default server
				Settings.setServerIP1(this, "mobile.vendor.example");
				Settings.setServerPort(this, "7820");
			}

			// Until a license reply sets the flag, no run starts here; the permission path sends
			// the requests, and DeviceCallback calls initLsva again on success.
			if (!Settings.isLsvaEnabled(this))
			{
				//Check READ_PHONE_STATE permission
				if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE))
					PermissionHelper.requestPermission(this, Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_READ_PHONE_STATE);
				else
					permissionReadPhoneStateGranted();

				return;
			}
		}

		if (checkValidity())
			runLsva();
	}

	/**
	 * Checks the stored settings in a fixed order, shows the message for the first one that fails
	 * and hides the progress bar; returns true only when every check passes. Example: a Stammnr of
	 * 10 characters passes the empty check and fails the length check.
	 */
	private boolean checkValidity()
	{
		if (Settings.getLsvaDeclarationServiceUrl(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_declarationservice_url));
			setActionBarVisibility(false);
			return false;
		}

		// A declaration URL equal to this fixed string is rejected with the same message as an
		// empty one.
		if (Settings.getLsvaDeclarationServiceUrl(this).equals("lsva.vendor.example/"))
		{
			setActionState(getString(R.string.please_define_declarationservice_url));
			setActionBarVisibility(false);
			return false;
		}

		// Validity is checked on the full URL that LSVA builds, not on the raw setting.
		if (!URLUtil.isValidUrl(LSVA.getDeclarationURL(this)))
		{
			setActionState(getString(R.string.declaration_url_invalid));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaEmotachBluetootAddr(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_emotach_in_settings));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaEmotachPin(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_emotach_pin_in_settings));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaVehicleStammnr(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_vehicle_stammnr_in_settings));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaVehicleStammnr(this).length()>9)
		{
			setActionState(getString(R.string.vehicle_stammnr_too_long));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaSftpUser(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_an_sftp_user));
			setActionBarVisibility(false);
			return false;
		}

		if (Settings.getLsvaSftpPassword(this).isEmpty())
		{
			setActionState(getString(R.string.please_define_an_sftp_password));
			setActionBarVisibility(false);
			return false;
		}

		return true;
	}

	/**
	 * Hides the previous result, then on Android 12 and newer requests the Bluetooth permissions
	 * that are missing. The requests don't block, and the declaration is started in the same call.
	 */
	private void runLsva()
	{
		setResult("");

		//Check BLUETOOTH_CONNECT permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT))
			PermissionHelper.requestPermission(this, Manifest.permission.BLUETOOTH_CONNECT);

		//Check BLUETOOTH_SCAN permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionHelper.hasPermission(this, Manifest.permission.BLUETOOTH_SCAN))
			PermissionHelper.requestPermission(this, Manifest.permission.BLUETOOTH_SCAN);

		//Run LSVA
		new LSVA(this).runDeclaration();
	}

	/**
	 * An empty text hides the whole result box rather than showing an empty one.
	 */
	private void setResult(String res)
	{
		result.setText(res);
		resultWrapper.setVisibility(res.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * MAIN thread mode lets the run post from any thread while the views are changed on the UI
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LsvaStateChangedEvent event)
	{
		manageAction(event.getState(), event.getMessage());
	}

	/**
	 * Sets the progress bar, result and animation for each state, then always sets both status
	 * lines. Only HTTP_DECLARATION_IMAGE_SENT reloads the last declaration time and plays the
	 * check animation. HTTP_ERROR shows the error text as the result and plays the error
	 * animation. BT_ERROR keeps the progress bar shown.
	 */
	private void manageAction(LsvaState state, String msg)
	{
		switch (state)
		{
			case IDLE:
			{
				setActionBarVisibility(false);
				break;
			}
			case BT_CONNECTING:
			case BT_CONNECTED:
			case BT_ERROR:
			case HTTP_EMPTY_IMAGE_RECEIVED:
			case BT_EMPTY_IMAGE_SENT:
			case BT_DECLARATION_IMAGE_RECEIVED:
			{
				setActionBarVisibility(true);
				break;
			}
			case HTTP_DECLARATION_IMAGE_SENT:
			{
				long lastDeclarationTime = Settings.getLastLsvaDeclaration(this);
				setLastDeclaration(lastDeclarationTime);
				setActionBarVisibility(false);
				setResult(getString(R.string.lsva_declaration_success));
				startAnimation(true);
				break;
			}
			case HTTP_ERROR:
			{
				setActionBarVisibility(false);
				setResult(getTextFromState(state));
				startAnimation(false);
				break;
			}
		}

		setActionState(getTextFromState(state));
		setActionDetailstate(getDetailTextFromState(state, msg));
	}

	private String getTextFromState(LsvaState state)
	{
		switch (state)
		{
			case IDLE: return "";
			case BT_CONNECTING: return getString(R.string.lsva_state_bt_connecting);
			case BT_CONNECTED: return getString(R.string.lsva_state_bt_connected);
			case BT_ERROR: return getString(R.string.lsva_state_bt_error);
			case HTTP_EMPTY_IMAGE_RECEIVED: return getString(R.string.lsva_state_http_empty_image_received);
			case BT_EMPTY_IMAGE_SENT: return getString(R.string.lsva_state_bt_empty_image_sent);
			case BT_DECLARATION_IMAGE_RECEIVED: return getString(R.string.lsva_state_bt_declaration_image_received);
			case HTTP_DECLARATION_IMAGE_SENT: return getString(R.string.lsva_declaration_success);
			case HTTP_ERROR: return getString(R.string.lsva_state_http_error);
		}

		// Reached only if the state matches none of the cases above.
		throw new IncompatibleClassChangeError();
	}

	/**
	 * States that break here (IDLE, BT_ERROR, HTTP_ERROR) show the event's message as the detail
	 * text; the other states use fixed strings and ignore it.
	 */
	private String getDetailTextFromState(LsvaState state, String msg)
	{
		switch (state)
		{
			case IDLE: break;
			case BT_CONNECTING: return getString(R.string.lsva_state_bt_connecting_detail);
			case BT_CONNECTED:
			case HTTP_EMPTY_IMAGE_RECEIVED:
			case BT_EMPTY_IMAGE_SENT:
			case BT_DECLARATION_IMAGE_RECEIVED: return getString(R.string.declaration_in_progress);
			case BT_ERROR: break;
			case HTTP_DECLARATION_IMAGE_SENT: return getString(R.string.emotach_successful_read);
			case HTTP_ERROR: break;
		}

		return msg;
	}

	/**
	 * The server settings entry is shown only in Lsva builds whose enabled flag isn't yet set;
	 * invalidateOptionsMenu after a license reply rebuilds the menu so the entry disappears.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.lsva_optionsmenu, menu);

		if (!Helper.isLsva(this) && !Helper.isLsvaMobileObjects(this))
			menu.findItem(R.id.lsva_optionsmenu_server).setVisible(false);

		if (Settings.isLsvaEnabled(this))
			menu.findItem(R.id.lsva_optionsmenu_server).setVisible(false);

		return true;
	}

	/**
	 * Returns true for the two handled entries and passes every other item to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.lsva_optionsmenu_settings)
		{
			launchLsvaSettingsActivity();
		}
		else if (item.getItemId() == R.id.lsva_optionsmenu_server)
		{
			launchLsvaServerSettingsActivity();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void launchLsvaSettingsActivity()
	{
		Intent settingsIntent = new Intent(this, LsvaSettingsActivity.class);
		this.startActivity(settingsIntent);
	}

	private void launchLsvaServerSettingsActivity()
	{
		Intent settingsIntent = new Intent(this, LsvaServerSettingsActivity.class);
		this.startActivity(settingsIntent);
	}

	/**
	 * Click handler. When storage permission is missing, the permission result path later opens
	 * lsva.log in the logs folder rather than the last listed file.
	 */
	public void onLogClicked(View v)
	{
		if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
			return;
		}

		openLogFile();
	}

	/**
	 * Opens the last entry of the log file list, so the file shown depends on the order
	 * getFileListLog returns; a null or empty list shows a toast instead.
	 */
	private void openLogFile()
	{
		File[] fileListLog = FileHandler.getFileListLog(this);

		if (fileListLog != null && fileListLog.length >= 1)
		{
			openFile(fileListLog[fileListLog.length - 1]);
		}
		else
		{
			Helper.showToast(this, R.string.file_not_found);
		}
	}

	/**
	 * Wraps the file URI through UriHelper, grants the receiving app access through Helper, and
	 * shows a toast when no app handles text/plain.
	 */
	private void openFile(File file)
	{
		Uri intentUri = UriHelper.getIntentUri(this, Uri.fromFile(file));

		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(intentUri, "text/plain");
			//Grant the URI permission to the target app
			Helper.grantPermissionToOtherApps(this, intent, intentUri);
			this.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Helper.showToast(this, R.string.no_app_found_to_open_file);
		}
	}

	private void setLastDeclaration(long lastDeclarationTime)
	{
		// Zero or negative times, as when no declaration is stored, leave the field empty;
		// otherwise the time is shown as day.month.year hours:minutes.
		lastDeclaration.setText(lastDeclarationTime > 0 ? Helper.getMillisAsFormattedString(lastDeclarationTime, "dd.MM.yyyy HH:mm") : "");
	}

	private void setActionState(String text)
	{
		actionState.setText(text);
	}

	private void setActionDetailstate(String text)
	{
		actionDetailstate.setText(text);
	}

	private void setActionBarVisibility(boolean visibility)
	{
		actionProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private void setRetryButtonVisibility(boolean visibility)
	{
		retryButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both drawables must be AnimationDrawable resources, or the casts throw ClassCastException.
	 */
	private void setAnimation()
	{
		check.setBackgroundResource(R.drawable.check_animation);
		error.setBackgroundResource(R.drawable.error_animation);
		checkAnimation = (AnimationDrawable)check.getBackground();
		errorAnimation = (AnimationDrawable)error.getBackground();
	}

	/**
	 * Shows the view, starts its animation and hides the view later. The delay estimates the run
	 * time as the first frame's duration times the frame count, plus 1000 ms. With 20 frames of 50
	 * ms that gives 2000 ms, and the posted task then sleeps another 2000 ms before hiding the
	 * view, about 4 s in total.
	 */
	private void startAnimation(boolean success)
	{
		final ImageView view;
		final AnimationDrawable animation;
		if (success)
		{
			view = check;
			animation = checkAnimation;
		}
		else
		{
			view = error;
			animation = errorAnimation;
		}

		//Play animation
		view.setVisibility(View.VISIBLE);
		animation.start();

		long duration = (long) animation.getDuration(0) * animation.getNumberOfFrames() + 1000L;
		// new Handler() binds to the calling thread's looper, here the main thread, so the posted
		// task runs on the UI thread.
		new Handler().postDelayed(() ->
		{
			Helper.sleep(2000);
			view.setVisibility(View.GONE);

		}, duration);
	}

	/**
	 * Handles the license reply. isTls records whether the request used https, so a failed https
	 * call is retried once over http and a failed http call ends with the retry button.
	 */
	private class DeviceCallback implements Callback
	{
		private final boolean isTls;

		private DeviceCallback(boolean tls)
		{
			isTls = tls;
		}

		@Override
		public void onFailure(@NonNull Call call, @NonNull IOException e)
		{
			// OkHttp calls back on a worker thread, so every view change is posted with
			// runOnUiThread.
			XLog.e(LsvaActivity.this, LogType.JSON, e);

			runOnUiThread(() ->
			{
				if (isTls)
				{
					sendHttpLicenseRequest(false);
				}
				else
				{
					setActionBarVisibility(false);
					setRetryButtonVisibility(true);
					setActionState(getString(R.string.license_activation_failed));
					setActionDetailstate(getString(R.string.license_server_not_reachable));
				}
			});
		}

		@Override
		public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
		{
			try
			{
				// The body must parse as a JSON object. Once handleResponseArray returns without a
				// JSONException, the enabled flag is set; any parse error ends below as a failed
				// activation.
				JSONObject object = new JSONObject(Objects.requireNonNull(response.body()).string());
				JsonLsvaLicense json = new JsonLsvaLicense(LsvaActivity.this);
				json.handleResponseArray(object);
				Settings.setLsvaEnabled(LsvaActivity.this, true);

				runOnUiThread(() ->
				{
					// Rebuilds the menu to hide the server entry, then calls initLsva again, which
					// now skips the license step and goes on to checkValidity.
					invalidateOptionsMenu();
					initLsva();
				});
			}
			catch (JSONException e)
			{
				XLog.e(LsvaActivity.this, LogType.JSON, e);
				XLog.i(LsvaActivity.this, LogType.LSVA, getString(R.string.lsva_lizenz_imei));
				runOnUiThread(() ->
				{
					setActionBarVisibility(false);
					setActionState(getString(R.string.license_activation_failed));
					setActionDetailstate(Helper.getExceptionString(e));
					setRetryButtonVisibility(true);
				});
			}
		}
	}

	private void sendHttpLicenseRequest(boolean useTls)
	{
		String imei = Settings.getIMEI(this);
		JsonLsvaLicense json = new JsonLsvaLicense(this);
		String url = json.getRequestUrl(imei);
		if (useTls)
			url = url.replace("http://", "https://");
		else
			url = url.replace("https://", "http://");

		HttpHelper.sendRequest(url, new DeviceCallback(useTls), this);
	}

	/**
	 * Handles the settings reply. A failure over https is retried once over http; a failure over
	 * http is only logged and leaves the screen as it is.
	 */
	private class SettingsCallback implements Callback
	{
		private final boolean isTls;

		private SettingsCallback(boolean tls)
		{
			isTls = tls;
		}

		@Override
		public void onFailure(@NonNull Call call, @NonNull IOException e)
		{
			XLog.e(LsvaActivity.this, LogType.JSON, e);
			XLog.i(LsvaActivity.this, LogType.LSVA, getString(R.string.lsva_tls));
			if (isTls) {
				sendHttpSettingsRequest(false);
			}
		}

		@Override
		public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
		{
			try
			{
				JSONObject object = new JSONObject(Objects.requireNonNull(response.body()).string());
				JsonSettings json = new JsonSettings(LsvaActivity.this);
				List<SettingsModel> list = json.handleResponseArray(object);
				// An empty list leaves the settings and the screen unchanged.
				if (list.isEmpty())
					return;

				SettingsModel model = list.get(0);
				// Only non-empty fields overwrite stored values. newServer is true when the reply
				// names a server other than the stored one, and the TLS flag records the scheme
				// this reply came over.
				boolean newServer = false;
				if(!model.getServerIp().isEmpty())
				{
					newServer = !Settings.getServerIP1(LsvaActivity.this).equals(model.getServerIp());
					Settings.setServerIP1(LsvaActivity.this, model.getServerIp());
					Settings.setServerPort(LsvaActivity.this, String.valueOf(model.getServerPort()));
					Settings.setTLS(LsvaActivity.this, isTls);
				}
				if(!model.getLsvaDeclarationUrl().isEmpty())
					Settings.setLsvaDeclarationServiceUrl(LsvaActivity.this, model.getLsvaDeclarationUrl());
				if(!model.getLsvaSftpUser().isEmpty())
					Settings.setLsvaSftpUser(LsvaActivity.this, model.getLsvaSftpUser());
				if(!model.getLsvaSftpPassword().isEmpty())
					Settings.setLsvaSftpPassword(LsvaActivity.this, model.getLsvaSftpPassword());
				if(!model.getLsvaStammNr().isEmpty())
					Settings.setLsvaVehicleStammnr(LsvaActivity.this, model.getLsvaStammNr());

				// A changed server triggers a new https settings request instead of initLsva.
				// Example: the stored and returned addresses are equal, so newServer is false and
				// initLsva runs.
				if(newServer) {
					sendHttpSettingsRequest(true);
				} else {
					runOnUiThread(() ->
							initLsva() );
				}

			}
			catch (JSONException e)
			{
				XLog.e(LsvaActivity.this, LogType.JSON, e);
				runOnUiThread(() ->
				{
					Helper.showToast(LsvaActivity.this, Helper.getExceptionString(e));
					setActionState(getString(R.string.license_activation_failed));
					setActionDetailstate(getString(R.string.transmission_error));
					setRetryButtonVisibility(true);
				});
			}
		}
	}

	private void sendHttpSettingsRequest(boolean useTls)
	{
		String imei = Settings.getIMEI(this);
		String url = new JsonSettings(this).getRequestUrl(imei);
		if (useTls) {
			url = url.replace("http://", "https://");
		} else {
			url = url.replace("https://", "http://");
		}

		HttpHelper.sendRequest(url, new SettingsCallback(useTls), this);
	}

	/**
	 * Resets the screen and the enabled flag through initValues, so the whole check sequence runs
	 * again.
	 */
	public void onRetryClicked(View v)
	{
		setRetryButtonVisibility(false);
		initValues();
		initLsva();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch(requestCode)
		{
			case PERMISSION_REQUEST_READ_PHONE_STATE:
			{
				// An empty grantResults array, as when the request is interrupted, counts as
				// denied.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					permissionReadPhoneStateGranted();
				else
					permissionReadPhoneStateDenied();
				break;
			}
			case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					permissionWriteExternalStorageGranted();
				else
					permissionWriteExternalStorageDenied();
				break;
			}
		}
	}

	/**
	 * Sends both requests at once over https. Their callbacks run independently, and each may call
	 * initLsva on success.
	 */
	private void permissionReadPhoneStateGranted()
	{
		sendHttpLicenseRequest(true);
		sendHttpSettingsRequest(true);
	}

	private void permissionReadPhoneStateDenied()
	{
		setActionBarVisibility(false);
		setActionState(getString(R.string.permission_denied));
		setActionDetailstate("");
		setRetryButtonVisibility(true);
	}

	/**
	 * Opens the fixed lsva.log in the logs folder, which can differ from the file openLogFile
	 * picks.
	 */
	private void permissionWriteExternalStorageGranted()
	{
		final String FILENAME = "lsva.log";

		File file = new File(FileHandler.getLogsDir(this), FILENAME);
		if(file.exists())
			openFile(file);
		else
			Helper.showToast(this, R.string.file_not_found);
	}

	private void permissionWriteExternalStorageDenied()
	{
		Helper.showToast(this, R.string.permission_denied);
	}
}
