/*
 * Drives one weighing from the list to a photo upload under Robolectric, against the server
 * returned by StandIns.server. The list opens the detail screen, a material type is picked through
 * MaterialTypesActivity and saved with a new quantity, the weighing is accepted, the excavation
 * status is changed twice, a document and an attachment are opened, and a camera photo is cropped
 * and uploaded. Each screen is built from the intent its predecessor started, and each result is
 * handed back with receiveResult, so the steps must keep this order. Server effects are checked by
 * waiting for the request line the server records, with its body.
 */
package ch.dornevik.xmobile.activities.weighing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.activities.general.MaterialTypesActivity;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;


@RunWith(RobolectricTestRunner.class)
public class WeighingTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * Set only by the test itself; tearDown closes it only when set, so a run that fails before
     * the server starts leaves it null and skips the close.
     */
    private DispatchServer server;

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps the roots of the first test's files dir in a static cache; each test has its own dir.
        for (java.lang.reflect.Field field : androidx.core.content.FileProvider.class.getDeclaredFields()) {
            // Fields are matched by type, static and assignable to Map, rather than by name;
            // instance fields and static fields of other types are left alone.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && java.util.Map.class.isAssignableFrom(field.getType())) {
                // The cache fields are not public, so reflection has to open them before they can
                // be read and cleared.
                field.setAccessible(true);
                ((java.util.Map<?, ?>) field.get(null)).clear();
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    /** Waits for a started activity with the given action or class and returns it. */
    private static Intent started(Activity activity, String what) {
        // A one-element array lets the lambda keep the intent it polled, because a captured local
        // must be effectively final.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll stores the first
        // non-null one in the same call instead of asking again afterwards.
        StandIns.waitFor(what, 10, () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void weighingIsChangedAndItsDocumentsAndPhotosGoOverHttp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Held in the field so tearDown still closes it when an assertion below fails.
        server = StandIns.server(context);
        // This device number reappears in the status request below as "GeraeteNr":1.
        Settings.setDeviceId(context, 1);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<WeighingActivity> listController = Robolectric.buildActivity(WeighingActivity.class).setup();
        WeighingActivity list = listController.get();
        ListView rows = list.findViewById(R.id.weighing_list);
        // The row is clicked only after the adapter holds the single open weighing loaded from the
        // server.
        StandIns.waitFor("open weighings", 10, () -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        listController.pause(); // stops the list's refresh timer
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        // The clicked row's number travels as the "weighingNr" extra, and the detail screen is
        // built from this same intent.
        assertEquals(1, detailIntent.getIntExtra("weighingNr", 0));

        WeighingDetailActivity detail = Robolectric.buildActivity(WeighingDetailActivity.class, detailIntent).setup().get();
        EditText materialNr = detail.findViewById(R.id.weighing_detail_materialtype_nr);
        // The material field reads "1" only once the weighing has loaded, so the edits below
        // cannot be overwritten by that load.
        StandIns.waitFor("weighing", 10, () -> materialNr.getText().toString().equals("1"));

        detail.findViewById(R.id.weighing_detail_materialtype_nr).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        MaterialTypesActivity picker = Robolectric.buildActivity(MaterialTypesActivity.class, pick).setup().get();
        ListView types = picker.findViewById(R.id.materialtypes_list);
        StandIns.waitFor("material types", 10, () -> types.getAdapter().getCount() == 2);
        shadowOf(types).performItemClick(0); // sorted by description: Aushub (2), Kies 0/16 (1)
        // The picker was built apart from the detail screen, so its result code and intent are
        // delivered to the detail's request explicitly.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Picking row 0 changes the material number from "1" to "2".
        assertEquals("2", materialNr.getText().toString());
        ((EditText) detail.findViewById(R.id.weighing_detail_quantity_to)).setText("18");
        detail.findViewById(R.id.weighing_detail_save).performClick();
        String save = StandIns.received(server, "POST /Waage/Waegungen/1", 10);
        // The quantity is matched as "MengeTo":"18 with no closing quote, so a value that only
        // starts with 18, such as a decimal form, also passes.
        assertTrue(save, save.contains("\"MaterialartNr\":\"2\"") && save.contains("\"MengeTo\":\"18"));

        shadowOf(detail).clickMenuItem(R.id.weighing_optionsmenu_accept);
        String state = StandIns.received(server, "POST /Waage/Waegungen/Status/1", 10);
        assertTrue(state, state.contains("\"GeraeteNr\":1"));
        // Accepting reloads the weighing; the change below waits for it, or the reload would set the status back.
        StandIns.waitFor("reloaded", 10, () -> context.getString(R.string.accepted).equals(ShadowToast.getTextOfLatestToast())
                && detail.findViewById(R.id.weighing_detail_progress).getVisibility() == View.GONE);

        // Selecting a position is enough to send the PUT; no save click is involved.
        Spinner excavationStatus = detail.findViewById(R.id.weighing_detail_constructionarea_excavationStatus);
        excavationStatus.setSelection(2);
        String excavation = StandIns.received(server, "PUT /Baustellen/11/AushubStatus", 10);
        // Here the sent AushubStatus equals the chosen position 2.
        assertTrue(excavation, excavation.contains("\"AushubStatus\":2"));
        // The second change waits for this toast, so it is made after the first answer has been
        // handled.
        StandIns.waitFor("updated", 10, () -> context.getString(R.string.updated).equals(ShadowToast.getTextOfLatestToast()));
        // The answered status is stored: going back to the first one is a change and goes out again.
        excavationStatus.setSelection(0);
        // Exactly one line with status 0 must appear; a duplicate send would also keep this wait
        // from succeeding.
        StandIns.waitFor("second change", 10, () -> server.getReceived().stream()
                .filter(line -> line.startsWith("PUT /Baustellen/11/AushubStatus {\"AushubStatus\":0")).count() == 1);

        detail.findViewById(R.id.weighing_detail_constructionarea_excavationPdf).performClick();
        Intent document = started(detail, "excavation document");
        // The excavation PDF is handed to a viewer with a view intent.
        assertEquals(Intent.ACTION_VIEW, document.getAction());

        shadowOf(detail).clickMenuItem(R.id.weighing_optionsmenu_attachments);
        WeighingAttachmentsActivity attachments = Robolectric.buildActivity(WeighingAttachmentsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView files = attachments.findViewById(R.id.weighing_attachments_list);
        // The list is clicked only after its single attachment has loaded.
        StandIns.waitFor("attachments", 10, () -> files.getAdapter().getCount() == 1);
        shadowOf(files).performItemClick(0);
        assertEquals(Intent.ACTION_VIEW, started(attachments, "attachment download").getAction());

        // A photo from the camera, cropped, is uploaded and the list is reloaded.
        try (FileOutputStream out = new FileOutputStream(new File(FileHandler.getWeighingsFilesDir(context), "pic.jpg"))) {
            // The camera result below carries no data, so the captured picture must already exist
            // as a file; a 40 by 30 JPEG at quality 90 plays that part.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        attachments.findViewById(R.id.weighing_attachments_camera).performClick();
        Intent camera = shadowOf(attachments).getNextStartedActivity();
        shadowOf(attachments).receiveResult(camera, Activity.RESULT_OK, null);
        // Only the OK camera result makes the screen start the crop, so this intent is read after
        // it.
        Intent crop = shadowOf(attachments).getNextStartedActivity();
        // The crop keeps the whole stored image: its output is the crop's destination (UCropActivity's own
        // stream handling cannot run on this JVM).
        shadowOf(attachments).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri",
                (android.net.Uri) crop.getParcelableExtra("com.yalantis.ucrop.OutputUri")));
        // The upload is expected only after the crop result has been delivered.
        String upload = StandIns.received(server, "POST /Waage/Waegungen/Files/1", 10);
        assertTrue(upload, upload.contains("\"Attachments\""));
    }
}
