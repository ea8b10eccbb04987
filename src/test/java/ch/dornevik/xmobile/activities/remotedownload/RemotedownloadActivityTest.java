/*
 * Runs the remote download screen and the service against a stub Digidown box, reached through a
 * shadow class, and stub web services on ports 80 and 443. One test downloads all VU data, then
 * has the box offer a file that is copied into the device's remote download folder and reported to
 * the dispatch server. Another checks that a stored result's file goes to the TLS web service and
 * its row is deleted, and the last checks the connection test's text. Setup enables remote
 * download with zero intervals and queues the box's answers, and tear-down resets the static
 * Digidown state.
 */
package ch.dornevik.xmobile.activities.remotedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ch.dornevik.stub.devices.DigidownBox;
import ch.dornevik.stub.devices.WebServices;
import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.RemotedownloadResultTable;
import ch.dornevik.xmobile.databasehandler.model.RemotedownloadResultModel;
import ch.dornevik.xmobile.module.remotedownload.enums.DownloadType;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLResult;
import ch.dornevik.xmobile.module.remotedownload.enums.RDLState;
import ch.dornevik.xmobile.remotedownload.Digidown;
import ch.dornevik.xmobile.remotedownload.Remotedownload;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * Routes the app's Digidown device calls to the stub box's shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DigidownBox.ShadowDigidownDevice.class)
public class RemotedownloadActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * Used both for the address setting the app connects to and for installing the stub box, so
     * the two must match.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private Application context;
    private DigidownBox box;
    private WebServices web;
    private WebServices tls;
    private DispatchServer server;
    private ServiceController<XmobileService> service;
    private ActivityController<RemotedownloadActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Settings.setRemotedownloadEnabled(context, true);
        Settings.setRemotedownloadVuEnabled(context, true);
        Settings.setRemotedownloadVuIntervall(context, 0);
        Settings.setRemotedownloadCardIntervall(context, 0);
        Settings.setDigidownTBluetoothAddr(context, MAC);
        box = DigidownBox.install(MAC, "Digidown T");
        // Answers queued in this order for the box to give during a session.
        box.say("WDB0000000001");
        box.say("ZH 12345");
        box.say("DT0001A0");
        web = WebServices.start(80);
        tls = WebServices.startTls(443);
        // The activity is built last, after the settings and stubs are in place.
        controller = Robolectric.buildActivity(RemotedownloadActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        ServiceStop.stop(service);
        if (server != null) server.close();
        web.stop();
        tls.stop();
        // currentState is static and outlives the test, so it is put back to IDLE for the next
        // one.
        Digidown.currentState = RDLState.IDLE;
    }

    @Test
    public void downloadAllVUThenUploadTheFileFromTheBoxToTheServer() throws Exception {
        // This challenge string is expected to arrive unchanged in a request body to /Tele.php on
        // the TLS service.
        box.challenges.add("Q0hBTExFTkdF");
        controller.get().findViewById(R.id.remotedownload_download_vu_all).performClick();

        // Both conditions are needed: the timestamp has been set and the state is back at IDLE.
        StandIns.waitFor("download", 60, () -> Settings.getLastRemotedownloadAllVU(context) > 0
                && Digidown.currentState == RDLState.IDLE);
        assertTrue(tls.received.stream().anyMatch(r -> r.uri().endsWith("/Tele.php") && r.body().contains("Q0hBTExFTkdF")));
        assertTrue(box.received.stream().anyMatch(m -> m[0] == 0x40
                && new String(m, StandardCharsets.ISO_8859_1).contains("DONE")));

        // the ObserverThread's check starts the upload of the downloaded file; two whole blocks of 234 bytes
        byte[] content = new byte[468];
        // The values run 0 to 99 and repeat; for example content[150] is 150 % 100 = 50.
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i % 100);
        // The same answers are queued again for the upload's box session.
        box.say("WDB0000000001");
        box.say("ZH 12345");
        box.say("DT0001A0");
        box.offerFile("V_ALL.DDD", content);
        // Called directly so the upload starts without waiting for the observer.
        Remotedownload.checkUploadAllVU(context);

        File file = new File(FileHandler.getRemotedownloadDir(context), "V_ALL.DDD");
        StandIns.waitFor("upload", 60, () -> Settings.getLastRemoteuploadAllVU(context) > 0);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        // The service's observer would start scheduled box runs that outlive the test.
        Settings.setRemotedownloadEnabled(context, false);
        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        // 0x19 is package 25, and its text must name the uploaded file.
        String result = StandIns.received(server, "0x19", 60);
        assertTrue(result, result.contains("V_ALL.DDD"));
    }

    @Test
    public void resultGoesToTheVialoApiWithATokenAndItsRowIsGone() throws Exception {
        Settings.setRemotedownloadEnabled(context, false); // no box runs from the service's observer
        Settings.setVialoApiEnabled(context, true);
        Settings.setVialoApiSecret(context, "geheim");
        byte[] content = "DDD-Datei".getBytes(StandardCharsets.ISO_8859_1);
        File file = new File(FileHandler.getRemotedownloadDir(context), "V_ALL.DDD");
        // The file sits in the remote download folder and the result row names it, with result OK
        // and type ALL_VU, so the service has one row to upload.
        Files.write(file.toPath(), content);
        RemotedownloadResultModel result = new RemotedownloadResultModel();
        result.setResult(RDLResult.OK);
        result.setType(DownloadType.ALL_VU);
        result.setFileName(file.getName());
        new RemotedownloadResultTable(context).insert(result);

        server = StandIns.server(context);
        service = Robolectric.buildService(XmobileService.class).create();
        StandIns.waitFor("upload", 60, () -> !tls.dddFiles.isEmpty());
        assertArrayEquals(content, tls.dddFiles.get(0).data());
        assertEquals("V_ALL.DDD", tls.dddFiles.get(0).name());
        // get(null) returning null is taken to mean no result row is left.
        StandIns.waitFor("result row deleted", 20, () -> new RemotedownloadResultTable(context).get(null) == null);
    }

    @Test
    public void can2CheckShowsTheBoxAnswer() {
        // Earlier queued answers are dropped so the box gives only this five-byte reply to the
        // connection test.
        box.sayings.clear();
        box.say(new byte[]{0, 0, 0, 0, 3});
        shadowOf(controller.get()).clickMenuItem(R.id.remotedownload_optionsmenu_connect);

        TextView result = controller.get().findViewById(R.id.remotedownload_result);
        StandIns.waitFor("CAN2 answer", 30, () -> result.getText().length() > 0);
        assertEquals(context.getString(R.string.connection_test_successful), result.getText().toString());
    }
}
