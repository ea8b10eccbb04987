/*
 * Checks the document scanner from choosing an order to uploading a delivery note. The activity
 * loads its order list from the DispatchServer over HTTP, and the test picks the single order. It
 * then writes a JPEG where the camera result is expected and answers the crop request with the
 * output URI the request carried. Last, it expects a POST of the file to that order. Neither
 * camera nor crop runs; their results are handed back with receiveResult in the order the activity
 * requests them.
 */
package ch.dornevik.xmobile.activities.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.transfer.FileHandler;

@RunWith(RobolectricTestRunner.class)
public class DocumentScannerActivityTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    /**
     * The crop request carries its output URI under this key. Copying that URI into the result
     * lets the activity find the cropped file where it asked for it.
     */
    private static final String OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    /**
     * Closed in tearDown only when it was started.
     */
    private DispatchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void photographedAndCroppedDeliveryNoteIsUploadedToTheChosenOrder() throws Exception {
        server = StandIns.server(RuntimeEnvironment.getApplication());
        DocumentScannerActivity activity = Robolectric.buildActivity(DocumentScannerActivity.class).setup().get();

        // the order search over HTTP, then the order is chosen
        ListView orders = activity.findViewById(R.id.documentscanner_order_list);
        StandIns.waitFor("orders", 30, () -> orders.getAdapter().getCount() == 1);
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        // 5001 is the number of the single order in the server's answer.
        assertEquals(5001, activity.currentSelectedOrderNr);

        // a delivery note: the camera writes its photo to pic.jpg, the crop stand-in crops it
        activity.findViewById(R.id.documentscanner_add_document_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.documentscanner_lieferschein_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File dir = FileHandler.getDocumentScannerDir(activity);
        // Writing the 40×60 JPEG before receiveResult puts the photo in place when the activity
        // handles the camera's RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.jpg"))) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the crop's answer (UCropActivity's own run needs java.io opened to Robolectric on this JVM)
        Intent cropped = new Intent().putExtra(OUTPUT_URI, (Uri) crop.getParcelableExtra(OUTPUT_URI));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);

        activity.findViewById(R.id.documentscanner_upload_button).performClick();
        // Waits up to 30 for the POST to order 5001, then checks that the request names the
        // delivery note type and carries attachments.
        String post = StandIns.received(server, "POST /Auftrag/5001/File", 30);
        assertTrue(post, post.contains("LIEFERSCHEIN") && post.contains("Attachments"));
    }
}
