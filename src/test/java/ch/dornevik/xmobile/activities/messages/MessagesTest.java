package ch.dornevik.xmobile.activities.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.services.XmobileService;
import ch.dornevik.xmobile.transfer.FileHandler;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    private final Context context = RuntimeEnvironment.getApplication();
    private DispatchServer server;
    private ServiceController<XmobileService> service;

    @After
    public void tearDown() throws Exception {
        ServiceStop.stop(service);
        if (server != null) server.close();
    }

    @Test
    public void pushedMessageReachesTheInboxAndOpeningItConfirmsTheRead() throws Exception {
        server = StandIns.server(context);
        JsonObject message = new JsonObject();
        message.addProperty("nr", 77);
        message.addProperty("subject", "Tour morgen");
        message.addProperty("text", "Abfahrt 6 Uhr");
        message.addProperty("author", "Disposition");
        message.addProperty("readConfirmation", 1);
        message.addProperty("numberOfAttachments", 1);
        // Message 77 asks for a read confirmation and announces one attachment, which is pushed
        // separately and linked to it by messageNr.
        server.pushMessage(message);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("messageNr", 77);
        attachment.addProperty("name", "plan.txt");
        attachment.addProperty("data", Base64.getEncoder().encodeToString("Plan".getBytes(StandardCharsets.ISO_8859_1)));
        server.pushMessageAttachment(attachment);

        service = Robolectric.buildService(XmobileService.class).create();

        // The wait ends at the acknowledgement of type 0x71; the stored message, its single
        // attachment and notification 3 are checked after it.
        StandIns.received(server, "0xC8 Acknowledge {\"type\":\"0x71\"", 30);
        MessageModel stored = new MessageTable(context).getWithNr(77);
        assertEquals(1, new MessageAttachmentTable(context).getAttachmentsWithMessageId(stored.getId()).size());
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));

        MessageReceivedActivity inbox = Robolectric.buildActivity(MessageReceivedActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick needs a view, so one is built from the adapter for row 0; the intent it
        // starts is then used to build the detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(inbox).getNextStartedActivity();
        Robolectric.buildActivity(MessageReceivedDetailActivity.class, detail).setup();

        // Opening the detail screen is what must send the read confirmation for message 77.
        String confirmation = StandIns.received(server, "0x0C ReadConfirmation", 30);
        assertTrue(confirmation, confirmation.contains("\"messageNr\":77"));
    }

    @Test
    public void newMessageWithAttachmentGoesOutAndMovesToTheSentList() throws Exception {
        server = StandIns.server(context);
        MessageNewActivity compose = Robolectric.buildActivity(MessageNewActivity.class).setup().get();
        // A five-byte file in the attachments directory serves as the photo.
        File photo = new File(FileHandler.getAttachmentsDir(context), "foto.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        Uri uri = Uri.parse(photo.toURI().toString());
        // The crop of the photo onto itself is requested but the crop screen is not run: its
        // started intent is handed back as an OK result, whose extras carry the output URI the
        // compose screen reads.
        UCrop.of(uri, uri).start(compose);
        Intent crop = shadowOf(compose).getNextStartedActivity();
        shadowOf(compose).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(crop));
        ((EditText) compose.findViewById(R.id.message_new_subject)).setText("Panne");
        ((EditText) compose.findViewById(R.id.message_new_messagetext)).setText("Reifen platt");
        compose.findViewById(R.id.message_new_send).performClick();

        // The service is created after sending, so it must find the message the compose screen
        // left and send it.
        service = Robolectric.buildService(XmobileService.class).create();

        String sent = StandIns.received(server, "0x02 Message", 30);
        assertTrue(sent, sent.contains("\"subject\":\"Panne\"") && sent.contains("\"numberOfAttachments\":1"));
        String file = StandIns.received(server, "0x0D MessageAttachment", 30);
        // The attachment post must name foto.jpg, belong to message 1001 and carry a data value of
        // 5, matching the five bytes written above.
        assertTrue(file, file.contains("\"messageNr\":1001") && file.contains("foto.jpg") && file.contains("\"data\":5"));
        MessagesSentActivity sentList = Robolectric.buildActivity(MessagesSentActivity.class).setup().get();
        assertEquals(1, ((ListView) sentList.findViewById(R.id.message_list)).getAdapter().getCount());
    }

    @Test
    public void replyFromTheInboxCarriesTheSubject() {
        MessageModel received = new MessageModel();
        received.setNr(5);
        received.setSubject("Tour 5");
        received.setText("");
        received.setAdministrator("Disposition");
        received.setState(MessageState.RECEIVED);
        received.setTimestamp(System.currentTimeMillis());
        // The received message is inserted straight into the table, so the inbox lists it without
        // any server.
        new MessageTable(context).insert(received);
        MessageReceivedActivity inbox = Robolectric.buildActivity(MessageReceivedActivity.class).setup().get();
        ListView list = inbox.findViewById(R.id.message_list);

        // Calls the reply handler as a context menu would; the RoboMenuItem supplies menu info for
        // position 0 of the list, which a real long press would provide.
        inbox.onContextItemSelected(new RoboMenuItem(R.id.message_posteingang_contextmenu_antworten) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
            }
        });

        Intent reply = shadowOf(inbox).getNextStartedActivity();
        MessageNewActivity compose = Robolectric.buildActivity(MessageNewActivity.class, reply).setup().get();
        // The reply subject is the received subject with "AW: " in front.
        assertEquals("AW: Tour 5", ((EditText) compose.findViewById(R.id.message_new_subject)).getText().toString());
    }
}
