/*
 * Shows the remote download screen: the stored remote-download settings, the last transfer times,
 * three icons that start a transfer of all VUs, the latest VUs or the card, and an overlay that
 * follows a running transfer. Each start method checks the stored Bluetooth address, the matching
 * enable setting and that no transfer is running. It then clears the old result, calls a static
 * Remotedownload method and shows the overlay. Progress arrives as RemotedownloadStateChangedEvent
 * on the main thread between onStart and onStop. manageOverlay sets the header from
 * Digidown.currentState and DigiRun.downloadType, and manageDetailState writes the result and
 * hides the overlay on end states. Events are not received while the screen is stopped, so
 * onCreate and onStart rebuild the view from Settings and the static Digidown fields.
 */
package ch.dornevik.xmobile.activities.remotedownload;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.RemotedownloadStateChangedEvent;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.PermissionHelper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.module.remotedownload.RemotedownloadHelper;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;
import ch.dornevik.xmobile.remotedownload.DigiRun;
import ch.dornevik.xmobile.remotedownload.Digidown;
import ch.dornevik.xmobile.remotedownload.Remotedownload;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps no transfer state of its own. refViews fills each view field once, and all progress is
 * read from static fields of Digidown and DigiRun, so a new instance of this screen also sees a
 * transfer that an earlier instance started.
 */
public class RemotedownloadActivity extends AppCompatActivity
{
    // Instanzvariablen
    private Toolbar toolbar = null;
    /**
     * Container of the result text. setResult hides it with GONE while the text is empty and shows
     * it otherwise, so an empty result takes no space in the layout.
     */
    private RelativeLayout resultWrapper = null;
    private TextView result = null;
    /**
     * These views show the stored settings and last transfer times. initValues fills them from
     * Settings in onCreate, in every onStart and again after each UPLOAD_COMPLETE.
     */
    private TextView vu = null;
    private TextView card = null;
    /**
     * Its text switches between a days wording and a minutes wording, depending on whether the
     * stored card interval is a whole number of days; see initValues.
     */
    private TextView cardIntervallLabel = null;
    private TextView vuIntervall = null;
    private TextView cardIntervall = null;
    private TextView detailSpeed = null;
    private TextView lastDownloadAllVU = null;
    private TextView lastDownloadLatestVU = null;
    /**
     * Clicking this label flips the temporary log flag in Remotedownload rather than starting a
     * transfer.
     */
    private TextView lastDownloadLatestVULabel = null;
    private TextView lastDownloadCard = null;
    /**
     * Clicking this label requests the newest log from the device. It first asks for write access
     * to external storage if that is not yet granted.
     */
    private TextView lastDownloadCardLabel = null;
    /**
     * Covers the screen while a transfer runs. The start methods show it, and so does
     * manageOverlay whenever Digidown.currentState is not IDLE. Only manageDetailState hides it,
     * on end states.
     */
    private RelativeLayout overlay = null;
    /**
     * Header line of the overlay; manageState writes it from the running operation and the
     * download type.
     */
    private TextView overlayState = null;
    /**
     * Detail line of the overlay; manageDetailState rewrites it on every detail state through
     * getTextFromState.
     */
    private TextView overlayDetailstate = null;

    // Konstanten
    private static final int LATEST_VU_DAYS = 90; // Zeitraum in Tagen für den Download der neusten VUs

    // Permissions
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    /*
     * ####################################################################################
     * #
     * Methods
     * #
     * ####################################################################################
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remotedownload);
        // refViews must run first, because initToolbar, initValues and setListeners all use the
        // referenced views and would find null fields otherwise.
        refViews();
        initToolbar();
        initValues();
        setListeners();

        // The overlay is rebuilt from the static Digidown state so that reopening the screen
        // during a running transfer shows its progress at once. onStart repeats this when the
        // activity is restarted from onStop.
        manageOverlay(Digidown.currentDetailState);
    }

    // Der View wird referenziert
    private void refViews()
    {
        // Each id is looked up in the remotedownload layout set just before in onCreate. An id
        // missing there leaves its field null, and the failure only shows at the field's first
        // use.
        toolbar = findViewById(R.id.remotedownload_toolbar);
        resultWrapper = findViewById(R.id.remotedownload_result_wrapper);
        result = findViewById(R.id.remotedownload_result);
        vu = findViewById(R.id.remotedownload_vu);
        card = findViewById(R.id.remotedownload_card);
        cardIntervallLabel = findViewById(R.id.remotedownload_card_intervall_label);
        vuIntervall = findViewById(R.id.remotedownload_vu_intervall);
        cardIntervall = findViewById(R.id.remotedownload_card_intervall);
        detailSpeed = findViewById(R.id.remotedownload_detail_speed);
        lastDownloadAllVU = findViewById(R.id.remotedownload_last_download_all_vu);
        lastDownloadLatestVULabel = findViewById(R.id.remotedownload_last_download_latest_vu_label);
        lastDownloadLatestVU = findViewById(R.id.remotedownload_last_download_latest_vu);
        lastDownloadCard = findViewById(R.id.remotedownload_last_download_card);
        lastDownloadCardLabel = findViewById(R.id.remotedownload_last_download_card_label);
        overlay = findViewById(R.id.remotedownload_overlay);
        overlayState = findViewById(R.id.remotedownload_overlay_state);
        overlayDetailstate = findViewById(R.id.remotedownload_overlay_detailstate);
    }

    // Die Toolbar wird gesetzt
    private void initToolbar()
    {
        // Makes the layout's toolbar the action bar, so the menu inflated in onCreateOptionsMenu
        // appears in it.
        setSupportActionBar(toolbar);
    }

    // Die Werte werden geladen.
    private void initValues()
    {
        // Die Einstellungen werden geladen
        setVU(Settings.isRemotedownloadVUEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        setCard(Settings.isRemotedownloadCardEnabled(this) ? getString(R.string.yes) : getString(R.string.no));
        // The VU interval is shown as stored, with no unit conversion, unlike the card interval
        // below.
        setVUIntervall(String.valueOf(Settings.getRemotedownloadVUIntervall(this)));
        // The card interval is stored in minutes. When it divides evenly by 1440, the minutes in a
        // day, it is shown in days: 2880 shows 2 with the days label, while 90 shows 90 with the
        // minutes label. A stored 0 also divides evenly and shows 0 days.
        if (Settings.getRemotedownloadCardIntervall(this) % 1440 == 0)
        {
            cardIntervallLabel.setText(R.string.interval_card_days);
            setCardIntervall(String.valueOf(Settings.getRemotedownloadCardIntervall(this) / 1440));
        } else
        {
            cardIntervallLabel.setText(R.string.interval_card_minutes);
            setCardIntervall(String.valueOf(Settings.getRemotedownloadCardIntervall(this)));
        }
        setDetailSpeed(Settings.isRemotedownloadDetailSpeedEnabled(this) ? getString(R.string.yes) : getString(R.string.no));

        // Die Letzten Downloads bzw. Uploads werden geladen
        long allVULong = Settings.getLastRemoteuploadAllVU(this);
        // A stored time of 0 or less counts as no transfer yet and leaves the field empty. Any
        // other value is formatted from milliseconds as day.month.year hour:minute. The two lines
        // below apply the same rule to the latest VU and card times.
        setLastDownloadAllVU(allVULong > 0 ? Helper.getMillisAsFormattedString(Settings.getLastRemoteuploadAllVU(this), "dd.MM.yyyy HH:mm") : "");
        setLastDownloadLatestVU(Settings.getLastRemoteuploadLatestVU(this) > 0 ? Helper.getMillisAsFormattedString(Settings.getLastRemoteuploadLatestVU(this), "dd.MM.yyyy HH:mm") : "");
        setLastDownloadCard(Settings.getLastRemoteuploadCard(this) > 0 ? Helper.getMillisAsFormattedString(Settings.getLastRemoteuploadCard(this), "dd.MM.yyyy HH:mm") : "");
    }

    /**
     * Only the two last-transfer labels get listeners in code; the download icons are not wired
     * here and are handled in iconClicked.
     */
    private void setListeners()
    {
        lastDownloadCardLabel.setOnClickListener(new DownloadCardLabelClicked());
        lastDownloadLatestVULabel.setOnClickListener(new DownloadLatestVULabelClicked());
    }

    // Die Iconbox wird behandelt
    public void iconClicked(View v)
    {
        // Dispatches on the clicked view's id to one of the three download start methods; any
        // other id does nothing.
        switch (v.getId())
        {
            // Download VU
            case R.id.remotedownload_download_vu_all:
                runRemotedownloadAllVU();
                break;

            case R.id.remotedownload_download_vu_latest:
                runRemotedownloadVULatest();
                break;

            case R.id.remotedownload_download_card:
                runRemotedownloadCard();
                break;

            default:
                break;
        }
    }

    // Das neuste Log wird dem Benutzer angezeigt
    public void onLogClicked(View v)
    {
        // Prüfen ob die nötigen Permissions vorhanden sind, um auf das Storage schreiben zu dürfen
        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Die Permission wird zur Laufzeit angefordert
            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else
        {
            // Das Log wird geöffnet
            openLogFile();
        }
    }

    // Das Log wird Geöffnet
    private void openLogFile()
    {
        // The log list comes from FileHandler. A null array and an empty array both count as no
        // log and end in a toast.
        File[] logDir = FileHandler.getFileListLog(this);

        if (logDir == null || logDir.length < 1)
        {
            // Es konnte kein File gefunden werden
            Helper.showToast(this, R.string.file_not_found);
        } else
        {
            // Es konnte Files gefunden werden, blind das neuste (höchst möglicher Index) Öffnen
            openFile(logDir[logDir.length - 1]);
        }
    }

    // Öffnet ein bestimmtes File
    private void openFile(File file)
    {
        // UriHelper turns the plain file URI into the URI handed to the viewer. The read grant
        // flag and grantPermissionToOtherApps below let the receiving app read it.
        Uri uri = Uri.fromFile(file);
        Uri contentUri = UriHelper.getIntentUri(this, uri);

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is fixed to text/plain, so only apps that accept plain text can take
            // the intent.
            intent.setDataAndType(contentUri, "text/plain");
            Helper.grantPermissionToOtherApps(this, intent, contentUri);
            // Only ActivityNotFoundException is caught, so a device without a matching viewer gets
            // a toast; any other exception from startActivity propagates.
            startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // Es konnte keine passende App dazu gefunden werden
            Helper.showToast(this, R.string.no_app_found_to_open_file);
        }
    }

    // Überprüft die Remotedownload CAN2 Settings
    private void checkCAN2Settings()
    {
        // An empty stored Bluetooth address stops here with a toast, before the busy check, so
        // nothing is started and the overlay stays as it was.
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Here RemotedownloadHelper.isRemotedownloadRunning decides whether the device is
            // busy, while the download and upload start methods compare Digidown.currentState with
            // IDLE instead.
            if (!RemotedownloadHelper.isRemotedownloadRunning())
            {
                // Clearing the result first hides the previous outcome, so the result area only
                // ever shows the answer of the run started next.
                setResult("");
                // Passes the application context, so the started work gets no reference to this
                // activity through its argument.
                Remotedownload.checkCAN2Settings(getApplicationContext());
                manageOverlay(Digidown.currentDetailState);
                // The overlay is forced visible after manageOverlay, because manageOverlay only
                // shows it once Digidown.currentState has left IDLE.
                setOverlayVisibility(true);
            } else
            {
                // Der Remotedownload ist gerade busy!
                Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
            }
        }
    }

    // Fordert das neuste Log an
    private void sendLogRequest()
    {
        // Same checks and start sequence as checkCAN2Settings, but starts
        // Remotedownload.uploadLog. While DigiRun.downloadType is LOG, manageState and
        // manageDetailState show the log texts.
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            if (!RemotedownloadHelper.isRemotedownloadRunning())
            {
                setResult("");
                Remotedownload.uploadLog(getApplicationContext());
                manageOverlay(Digidown.currentDetailState);
                setOverlayVisibility(true);
            } else
            {
                // Der Remotedownload ist gerade busy!
                Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
            }
        }
    }

    // Alle VU's werden heruntergeladen und an den Server gesendet
    private void runRemotedownloadAllVU()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Allgemeine Download für alle VUs deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadVUEnabled(this))
            {
                Helper.showToast(this, R.string.remotedownload_vu_is_disabled);
            } else
            {
                // A transfer starts only from IDLE; any other Digidown.currentState ends in the
                // long busy toast and starts nothing.
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    // Starts the transfer of all VUs. The overlay update below reads the static
                    // state right after this call, whatever point the transfer has reached by
                    // then.
                    Remotedownload.downloadAllVU(getApplicationContext());
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    // Die VU (User) die innerhalb der Letzten LATEST_VU_DAYS Tagen gefahren sind, werden heruntergeladen und an den Server
    // gesendet
    private void runRemotedownloadVULatest()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Allgemeine Download für alle VUs deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadVUEnabled(this))
            {
                Helper.showToastLong(this, R.string.remotedownload_vu_is_disabled);
            } else
            {
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    // LATEST_VU_DAYS, 90, is passed as the window in days for the latest VUs.
                    Remotedownload.downloadLatestVU(getApplicationContext(), LATEST_VU_DAYS);
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    // Die Card wird heruntergeladen und an den Server gesendet
    private void runRemotedownloadCard()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Download der Card deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadCardEnabled(this))
            {
                Helper.showToast(this, R.string.remotedownload_card_is_disabled);
            } else
            {
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    // Starts the card transfer. This path is gated by the card enable setting
                    // checked above, not by the VU one.
                    Remotedownload.downloadCard(getApplicationContext());
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    /**
     * Same gating as runRemotedownloadAllVU (address, VU enable setting, IDLE check), but starts
     * Remotedownload.uploadAllVU instead of a download.
     */
    private void runRemoteuploadAllVU()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Allgemeine Download für alle VUs deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadVUEnabled(this))
            {
                Helper.showToast(this, R.string.remotedownload_vu_is_disabled);
            } else
            {
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    Remotedownload.uploadAllVU(getApplicationContext());
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    /**
     * Gated like the other VU paths. Unlike downloadLatestVU, no day window is passed to
     * uploadLatestVU.
     */
    private void runRemoteuploadLatestVU()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Allgemeine Download für alle VUs deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadVUEnabled(this))
            {
                Helper.showToast(this, R.string.remotedownload_vu_is_disabled);
            } else
            {
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    Remotedownload.uploadLatestVU(getApplicationContext());
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    /**
     * Gated by the card enable setting like runRemotedownloadCard, then starts
     * Remotedownload.uploadCard with the same overlay sequence.
     */
    private void runRemoteuploadCard()
    {
        // Wenn keine MAC Adresse abgespeichert ist, wird der Task gar nicht gefeuert
        if (Settings.getDigidownTBluetoothAddr(this).isEmpty())
        {
            // MAC Adresse ist leer
            Helper.showToast(this, R.string.invalid_mac_address_digidownt);
        } else
        {
            // Prüfen ob der Download der Card deaktiviert ist
            if (!RemotedownloadHelper.isRemotedownloadCardEnabled(this))
            {
                Helper.showToast(this, R.string.remotedownload_card_is_disabled);
            } else
            {
                if (Digidown.currentState != RDLState.IDLE)
                {
                    Helper.showToastLong(this, R.string.digidownt_is_busy_newline_wait_until_the_process_is_finish);
                } else
                // ist idle bzw. ready und somit immer valid
                {
                    setResult("");
                    Remotedownload.uploadCard(getApplicationContext());
                    manageOverlay(Digidown.currentDetailState);
                    setOverlayVisibility(true);
                }
            }
        }
    }

    // OptionsMenu wird erstellt
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the activity's options menu into the toolbar; returning true lets it be shown.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.remotedownload_optionsmenu, menu);
        return true;
    }

    // Onklicklistener für das Optionsmenu der Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The connect entry runs the CAN2 settings check and the settings entry opens
        // RemotedownloadSettingsActivity; both return true as handled. Any other item goes to the
        // superclass.
        switch (item.getItemId())
        {
            // Die CAN2 Settings werden überprüft.
            case R.id.remotedownload_optionsmenu_connect:
                checkCAN2Settings();
                return true;

            case R.id.remotedownload_optionsmenu_settings:
                launchRemotedownloadSettingsActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Die RemotedownloadSettingsActivity wird gestartet
    private void launchRemotedownloadSettingsActivity()
    {
        // Opened as a separate screen. When this activity is restarted after it, onStart calls
        // initValues again, so changed settings appear here.
        Intent settings = new Intent(this, RemotedownloadSettingsActivity.class);
        startActivity(settings);
    }

    // Der Resultview wird mit Inhalt gefüllt
    private void setResult(String result)
    {
        // An empty string hides the wrapper with GONE. This is why the start methods call
        // setResult with an empty string: it clears and hides the old outcome in one call.
        this.result.setText(result);
        resultWrapper.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /*
     * ####################################################################################
     * #
     * Eventbus receives the next state from RDL
     * #
     * ####################################################################################
     */

    // Wird bei jedem State des RDL's aufgefufen. So kann zum Beispiel das Overlay angepasst werden.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemotedownloadStateChangedEvent event)
    {
        // ThreadMode.MAIN delivers this on the main thread, so manageOverlay may touch the views
        // directly. The event's own state is passed on rather than the static
        // Digidown.currentDetailState.
        manageOverlay(event.getState());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The subscription lives only between onStart and onStop. States posted while the activity
        // is stopped are not delivered here, so the values and the overlay are synced again from
        // Settings and the static Digidown state after registering.
        EventBus.getDefault().register(this);
        initValues();
        manageOverlay(Digidown.currentDetailState);
    }

    @Override
    protected void onStop()
    {
        // Unregistering before super.onStop stops deliveries to a stopped screen. Each onStart
        // registers again, so register and unregister calls stay paired across restarts.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Methode um das Overlay zu steuern
    private void manageOverlay(RDLDetailState newDtlState)
    {
        // Erstmal das Overlay Sichtbar setzten falls es nicht schon sichtbar ist (Falls z.B kein Internet vorhanden ist)
        if (Digidown.currentState != RDLState.IDLE)
        {
            setOverlayVisibility(true);
        }
        // Danach das Overlay managen
        manageState();
        // The header is updated before the detail state, and manageDetailState may then hide the
        // overlay again. So an end state leaves it hidden even though the step above showed it.
        manageDetailState(newDtlState);
    }

    /**
     * Chooses the header text from Digidown.currentState. Downloads and uploads share one label
     * chosen by DigiRun.downloadType, so an UPLOAD with CARD reads the same as the card download.
     */
    private void manageState()
    {
        // RDL State (Upload, Download, usw)
        switch (Digidown.currentState)
        {
            case DOWNLOAD:
            case UPLOAD:
                switch (DigiRun.downloadType)
                {
                    case ALL_VU:
                        setOverlayState(getString(R.string.download_all_vu));
                        break;
                    case LATEST_VU:
                        setOverlayState(getString(R.string.download_latest_vu));
                        break;
                    case CARD:
                        setOverlayState(getString(R.string.download_card));
                        break;
                    case LOG:
                        setOverlayState(getString(R.string.receive_log));
                        break;
                    // Any other download type here, and any unlisted state below including IDLE,
                    // leaves the header text as it was.
                    default:
                        break;
                }
                break;

            case PING:
                setOverlayState(getString(R.string.connection_test));
                break;

            case CHECK_CAN2_SETTINGS:
                // This header is a fixed literal rather than a string resource.
                setOverlayState("Check CAN2-Settings");
                break;

            default:
                break;
        }
    }

    /**
     * Handles end states. Every listed case writes the result and hides the overlay. States that
     * are not listed only update the detail line at the end of the method.
     */
    private void manageDetailState(RDLDetailState newDtlState)
    {
        // RDLDetail State (Download complete, auth failure, usw)
        String resultString = "";

        // Wenn resultString gesetzt ist, ist der Download fertig oder hat abgebrochen
        switch (newDtlState)
        {
            case AUTHENTICATION_FAILURE:
                resultString = getString(R.string.card_authentication_error) + " (" + Digidown.error + ")";
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case BT_CONNECTION_FAILED:
                resultString = getString(R.string.bluetooth_connection_failed);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case BT_NO_ADAPTER:
                resultString = getString(R.string.no_bluetooth_adapter_found);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case BT_CONNECTION_LOST:
                resultString = getString(R.string.bluetooth_connection_lost);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case NO_INTERNET_CONNECTION:
                resultString = getString(R.string.no_internetconnection_available);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case INVALID_MAC_ADDR:
                resultString = getString(R.string.invalid_mac_address_digidownt);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case DOWNLOAD_COMPLETE:
                // Marks only the device download step. The result names it with a fixed suffix;
                // for LOG or any other type no result is set. The overlay is hidden here, but a
                // later event while Digidown.currentState is UPLOAD shows it again through
                // manageOverlay.
                if (DigiRun.downloadType == DownloadType.CARD)
                    setResult(getString(R.string.remotedownload_card_download_successful) + " - (DOWNLOAD - von Tachograph auf DigidownT)");

                if (DigiRun.downloadType == DownloadType.ALL_VU)
                    setResult(getString(R.string.remotedownload_all_vu_download_successful) + " - (DOWNLOAD - von Tachograph auf DigidownT)");

                if (DigiRun.downloadType == DownloadType.LATEST_VU)
                    setResult(getString(R.string.remotedownload_latest_vu_download_successful) + " - (DOWNLOAD - von Tachograph auf DigidownT)");

                setOverlayVisibility(false);
                break;

            case UPLOAD_COMPLETE:
                // Aktualisiert die Main Anzeige mit allen Änderungen die im Hintergrund gemacht wurden.
                initValues();

                // The result text follows DigiRun.downloadType; an unmatched type sets no result
                // and leaves the result area as it was.
                switch (DigiRun.downloadType)
                {
                    case ALL_VU:
                        setResult(getString(R.string.remotedownload_all_vu_download_successful));
                        break;
                    case LATEST_VU:
                        setResult(getString(R.string.remotedownload_latest_vu_download_successful));
                        break;
                    case CARD:
                        setResult(getString(R.string.remotedownload_card_download_successful));
                        break;
                    case LOG:
                        setResult(getString(R.string.log_received));
                        break;
                    default:
                        break;
                }
                setOverlayVisibility(false);
                break;

            case UPLOAD_ERROR:
                resultString = getString(R.string.upload_failed) + " (" + Digidown.error + ")";
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case RE_SEND_ERROR:
                resultString = getString(R.string.resend_failed);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case CANCEL_DOWNLOAD_IN_PROG:
                // Der Fehler kommt vom DigiDownT.
                resultString = getString(R.string.download_aborted) + ((Digidown.error != null && !Digidown.error.isEmpty()) ? " (" + Digidown.error + ")" : "");
                // The error in brackets is added only when Digidown.error is non-null and
                // non-empty. An error E gives the aborted text plus (E); an empty error gives the
                // aborted text alone.
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case FATAL_ERROR:
                resultString = getString(R.string.undefined_error_occured);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case DDI_FIRMWARE_UPDATE_COMPLETE:
                resultString = getString(R.string.firmware_update_successful);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case DDI_FIRMWARE_UPDATE_FAILED:
                resultString = getString(R.string.firmware_update_failed);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            case PING_RESPONSE:
                resultString = getString(R.string.connection_test_successful);
                setResult(resultString);
                setOverlayVisibility(false);
                break;

            // The driver, VRN and VIN ping responses clear the result and hide the overlay; their
            // text appears only through the detail line set below.
            case PING_DRIVER_RESPONSE:
            case PING_VRN_RESPONSE:
            case PING_VIN_RESPONSE:
                setResult("");
                setOverlayVisibility(false);
                break;

            case PING_CAN2_SETTINGS_RESPONSE:
                // A null response clears the result, and a response shorter than five chars shows
                // the generic error; otherwise last[4] picks the text.
                if (Digidown.lastDDIResponse != null)
                {
                    char[] last = Digidown.lastDDIResponse;
                    // Das 5. Byte enthält den Status der CAN2 Settings
                    if (last.length >= 5)
                    {
                        // Only the values 0, 1 and 3 have texts. Any other value sets no result,
                        // so the area keeps what it held before, which the start methods cleared.
                        switch (last[4])
                        {
                            case 0:
                                setResult(getString(R.string.no_tacho_communication));
                                break;
                            case 1:
                                setResult(getString(R.string.one_or_more_tachograph_settings_are_incorrect));
                                break;
                            case 3:
                                setResult(getString(R.string.connection_test_successful));
                                break;
                        }
                    } else
                    {
                        setResult(getString(R.string.error_occured));
                    }
                } else
                {
                    setResult("");
                }
                setOverlayVisibility(false);
                break;

            default:
                break;
        }

        // The detail line is set for every state, end states included, so it holds the final text
        // while the overlay is hidden and shows it when the overlay is next made visible.
        String DtlMsgString = getTextFromState(newDtlState);
        setOverlayDetailstate(DtlMsgString);
    }

    /**
     * Maps a detail state to the overlay's detail line. Several cases add live counters from
     * Digidown and DigiRun, read at the moment of the call.
     */
    private String getTextFromState(RDLDetailState state)
    {
        String ret;
        switch (state)
        {
            case CHECK_INTERNET_CONNECTION:
                ret = getString(R.string.check_internetconnection);
                break;
            case INTERNET_CONNECTED:
                ret = getString(R.string.internet_connected);
                break;
            case BT_INIT:
                ret = getString(R.string.init_bluetooth);
                break;
            case BT_CONNECTING:
                // The connect counter is shown against a fixed 5: a counter of 2 gives the
                // connecting text followed by (2/5).
                ret = getString(R.string.connecting_bluetooth) + " (" + DigiRun.btConnectCounter + "/5)";
                break;
            case BT_CONNECTED:
                ret = getString(R.string.bluetooth_connected);
                break;
            case DIGIDOWNT_INIT:
                ret = getString(R.string.connecting);
                break;
            case DIGIDOWNT_CONNECTED:
                ret = getString(R.string.connected);
                break;
            case AUTHENTICATING:
                ret = getString(R.string.card_authentication);
                break;
            case AUTHENTICATION_COMPLETE:
                ret = getString(R.string.card_authentication_success);
                break;
            case DOWNLOAD_INIT:
                ret = getString(R.string.init_download);
                break;
            case DOWNLOADING:
                // Adds the current block number: block 12 gives the downloading text followed by
                // (block: 12), with both words taken from string resources.
                ret = getString(R.string.downloading) + " (" + getString(R.string.block) + ": " + Digidown.currentDownloadingBlock + ")";
                break;
            case DOWNLOAD_COMPLETE:
                // After the device download, the detail line already announces the upload that
                // follows.
                ret = getString(R.string.start_upload);
                break;
            case UPLOAD_INIT:
                ret = getString(R.string.init_upload);
                break;
            case UPLOADING:
                // File progress as current/total: file 3 of 7 shows the upload text followed by
                // 3/7.
                ret = getString(R.string.upload_file) + " " + Digidown.currentNumberOfFile + "/" + Digidown.numberOfFiles;
                break;
            case UPLOAD_COMPLETE:
                switch (DigiRun.downloadType)
                {
                    case ALL_VU:
                        ret = getString(R.string.remotedownload_all_vu_download_successful);
                        break;
                    case LATEST_VU:
                        ret = getString(R.string.remotedownload_latest_vu_download_successful);
                        break;
                    case CARD:
                        ret = getString(R.string.remotedownload_card_download_successful);
                        break;
                    case LOG:
                        ret = getString(R.string.log_received);
                        break;
                    default:
                        // With no matching download type, the completion text falls back to the
                        // upload-failed text with Digidown.error in brackets.
                        ret = getString(R.string.upload_failed) + " (" + Digidown.error + ")";
                        break;
                }
                break;
            case FATAL_ERROR:
                ret = getString(R.string.undefined_error_occured);
                break;
            case NO_INTERNET_CONNECTION:
                ret = getString(R.string.no_internetconnection_available);
                break;
            case INVALID_MAC_ADDR:
                // The detail line for this state shows the undefined-error text, while
                // manageDetailState puts the invalid-address text into the result.
                ret = getString(R.string.undefined_error_occured);
                break;
            case BT_CONNECTION_FAILED:
                ret = getString(R.string.bluetooth_connection_failed);
                break;
            case BT_CONNECTION_LOST:
                ret = getString(R.string.bluetooth_connection_lost);
                break;
            case AUTHENTICATION_FAILURE:
                ret = getString(R.string.card_authentication_error) + " (" + Digidown.error + ")";
                break;
            case UPLOAD_ERROR:
                ret = getString(R.string.upload_failed) + " (" + Digidown.error + ")";
                break;
            case RE_SEND_ERROR:
                ret = getString(R.string.resend_failed);
                break;
            case BT_NO_ADAPTER:
                ret = getString(R.string.no_bluetooth_adapter_found);
                break;
            case CANCEL_DOWNLOAD_IN_PROG:
                ret = getString(R.string.download_aborted);
                break;
            case DOWNLOADING_DDI_FIRMWARE:
                ret = getString(R.string.download_new_firmware);
                break;
            case DDI_FIRMWARE_UPDATING:
                ret = getString(R.string.update_new_firmware);
                break;
            case DDI_FIRMWARE_UPDATE_COMPLETE:
                ret = getString(R.string.firmware_update_successful);
                break;
            case DDI_FIRMWARE_UPDATE_FAILED:
                ret = getString(R.string.firmware_update_failed);
                break;
            case PING_RESPONSE:
                ret = getString(R.string.connection_test_successful);
                break;
            case UPGRADE_PROMPT:
                ret = getString(R.string.new_firmware_available);
                break;
            default:
                // Any state without its own text shows state.toString(). For an enum constant
                // without an override this is its name, for example PING_DRIVER_RESPONSE.
                ret = state.toString();
                break;
        }
        return ret;
    }

    // Passt die sichtbarkeit des Overlays an
    private void setOverlayVisibility(boolean visible)
    {
        // Hiding uses GONE, so the overlay takes no layout space while no transfer is shown.
        if (visible)
        {
            overlay.setVisibility(View.VISIBLE);
        } else
        {
            overlay.setVisibility(View.GONE);
        }
    }

    /*
     * ####################################################################################
     * #
     * GETTER AND SETTER
     * #
     * ####################################################################################
     */

    private void setVU(String vu)
    {
        // The setters from here down only write text into the views referenced in refViews and
        // keep no copy of the value.
        this.vu.setText(vu);
    }

    private void setCard(String card)
    {
        this.card.setText(card);
    }

    private void setVUIntervall(String vuIntervall)
    {
        this.vuIntervall.setText(vuIntervall);
    }

    private void setCardIntervall(String cardIntervall)
    {
        this.cardIntervall.setText(cardIntervall);
    }

    private void setDetailSpeed(String detailSpeed)
    {
        this.detailSpeed.setText(detailSpeed);
    }

    private void setLastDownloadAllVU(String lastDownloadAllVU)
    {
        this.lastDownloadAllVU.setText(lastDownloadAllVU);
    }

    private void setLastDownloadLatestVU(String lastDownloadLatestVU)
    {
        this.lastDownloadLatestVU.setText(lastDownloadLatestVU);
    }

    private void setLastDownloadCard(String lastDownloadCard)
    {
        this.lastDownloadCard.setText(lastDownloadCard);
    }

    private void setOverlayState(String state)
    {
        this.overlayState.setText(state);
    }

    private void setOverlayDetailstate(String detailstate)
    {
        this.overlayDetailstate.setText(detailstate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only PERMISSION_WRITE_EXTERNAL_STORAGE, the code passed by the card label listener, is
        // handled; other request codes fall through without action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // On a grant the log is requested from the device, the same step the card
                    // label takes when the permission was already held.
                    permissionWriteExternalStorageGranted();
                } else
                {
                    permissionWriteExternalStorageDenied();
                }
                break;
        }
    }

    // Permission wurde Granted
    private void permissionWriteExternalStorageGranted()
    {
        // Das Log wird angefordert
        sendLogRequest();
    }

    // Permission wurde denied
    private void permissionWriteExternalStorageDenied()
    {
        // Permission wurde nicht erlaubt
        Helper.showToast(this, R.string.permission_denied);
    }

    // Geklickter Download Label
    private class DownloadCardLabelClicked implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Prüfen ob die nötigen Permissions vorhanden sind, um auf das Storage schreiben zu dürfen
            if (!PermissionHelper.hasPermission(RemotedownloadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Die Permission wird zur Laufzeit angefordert
                PermissionHelper.requestPermission(RemotedownloadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE);
            } else
            {
                // With the permission held, the label calls sendLogRequest directly, so its checks
                // for the Bluetooth address and a running transfer still apply.
                sendLogRequest();
            }
        }
    }

    // Geklickter Download Label
    private class DownloadLatestVULabelClicked implements View.OnClickListener
    {
        /**
         * Flips the static Remotedownload.WRITE_TMP_LOG. Because the flag is static, its value
         * stays for later instances of this activity in the same process.
         */
        @Override
        public void onClick(View v)
        {
            // Aktiviert den Switch bzw. deaktiviert ihn für das temporäre Logging
            if (Remotedownload.WRITE_TMP_LOG)
            {
                Remotedownload.WRITE_TMP_LOG = false;
                // The toast texts are fixed German literals that state the new value of the flag.
                Helper.showToast(RemotedownloadActivity.this, "Temporäres Log deaktiviert!");
            } else
            {
                Remotedownload.WRITE_TMP_LOG = true;
                Helper.showToast(RemotedownloadActivity.this, "Temporäres Log aktiviert!");
            }
        }
    }
}
