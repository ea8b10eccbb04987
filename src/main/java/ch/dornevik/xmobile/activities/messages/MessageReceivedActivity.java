/*
 * Shows the received messages from the local message table as a list, and lets the user open one,
 * reply to one, or delete one, all read ones, or all of them. onCreate loads the RECEIVED messages
 * into the messages list and builds the adapter from it. onRestart refills that same list from the
 * table and notifies the adapter, and every delete path, the refresh menu item and each
 * MessageReceivedEvent call it directly to redraw. When a load or reload finds no messages, a
 * toast is shown and the screen closes. Each delete path removes the attachments of the affected
 * messages before the rows themselves.
 */
package ch.dornevik.xmobile.activities.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.MessageReceivedArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.MessageReceivedEvent;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.Attachment;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.notifications.Notifications;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageReceivedActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;

    /**
     * Built in onCreate from messages; kept so onRestart can notify it and the click and context
     * handlers can map a row position to its MessageModel.
     */
    private MessageReceivedArrayAdapter mra;
    /**
     * Loaded once in onCreate and afterwards only cleared and refilled, never reassigned, so the
     * object handed to the adapter stays the same.
     */
    private List<MessageModel> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);

        refViews();
        initToolbar();

        //Notification cancel
        Notifications.removeNotification(this, 3);

        // Only messages in state RECEIVED are loaded; messages in state SENDING live in the same
        // table but are listed by MessageSendingActivity.
        messages = new MessageTable(this).getMessagesWithState(MessageState.RECEIVED);

        // finish() only asks for the activity to close and onCreate keeps running, so the adapter,
        // context menu and click listener are still set up and messages is not null for a later
        // onRestart.
        if(messages.size() <= 0){
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_SHORT).show();
            finish();
        }

        mra = new MessageReceivedArrayAdapter(this, messages);
        list.setAdapter(mra);
        // Long-pressing a row opens the menu built in onCreateContextMenu, and the choice is
        // handled in onContextItemSelected with that row's position.
        this.registerForContextMenu(list);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void refViews(){
        toolbar = findViewById(R.id.message_list_toolbar);
        list = findViewById(R.id.message_list);
        emptyList = findViewById(R.id.message_list_empty);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
    }

    /**
     * The system calls this when the activity returns from being stopped, and the delete handlers,
     * the refresh item and new-message events call it directly as the refresh routine. It clears
     * the notification with id 3 again, reloads RECEIVED messages and redraws. If none remain, the
     * screen closes, so deleting the last message also leaves the screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        //Notification cancel
        Notifications.removeNotification(this, 3);

        // Cleared and refilled in place rather than reassigned, so the object passed to the
        // adapter in onCreate is the one that changes before notifyDataSetChanged.
        messages.clear();
        List<MessageModel> tmpMessages = new MessageTable(this).getMessagesWithState(MessageState.RECEIVED);

        messages.addAll(tmpMessages);

        mra.notifyDataSetChanged();

        if(messages.size() <= 0){
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_posteingang_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }

            // After a yes/no confirmation, deletes only the RECEIVED messages marked read; unread
            // ones stay.
            case R.id.message_posteingang_optionsmenu_alle_gelesenen_loeschen: {///Alle gelesenen Nachrichten löschen
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.delete_all_read_messages_question))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // The read messages are fetched first so their attachments can be
                            // deleted while the rows still exist; then the rows are deleted and
                            // the list refreshed. The toast uses the plural string only for more
                            // than one deletion: 3 gives "3 " plus messages_deleted, while 1 or 0
                            // use message_deleted.
                            public void onClick(DialogInterface dialog, int id) {
                                //Gelesene Nachrichten löschen
                                List<MessageModel> mm = new MessageTable(context).getReadMessagesWithState(MessageState.RECEIVED);
                                //Anhänge löschen
                                Attachment.deleteAttachments(context, mm);
                                //Nachrichten löschen
                                int messagesDeleted = new MessageTable(context).deleteReadMessagesWithState(MessageState.RECEIVED);

                                //List aktualisieren
                                onRestart();

                                //Toast
                                if(messagesDeleted > 1)
                                    Toast.makeText(context, messagesDeleted + " " + getResources().getString(R.string.messages_deleted), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, messagesDeleted + " " + getResources().getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
                break;
            }

            // Deletes every RECEIVED message, read or not, after confirmation.
            case R.id.message_posteingang_optionsmenu_alle_loeschen: {///Alle Nachrichten löschen
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.delete_all_messages_question))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // Unlike the read-only case, this toast always uses the plural string,
                            // whatever the count.
                            public void onClick(DialogInterface dialog, int id) {
                                //Alle Nachrichten löschen
                                List<MessageModel> mm = new MessageTable(context).getMessagesWithState(MessageState.RECEIVED);
                                //Anhänge löschen
                                Attachment.deleteAttachments(context, mm);
                                //Nachrichten löschen
                                int messagesDeleted = new MessageTable(context).deleteAllWithState(MessageState.RECEIVED);

                                //List aktualisieren
                                onRestart();

                                //Toast
                                Toast.makeText(context, messagesDeleted + " " + getResources().getString(R.string.messages_deleted), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
                break;
            }

            // Reloads from the table without leaving the screen; if no RECEIVED messages remain,
            // this closes it.
            case R.id.message_posteingang_optionsmenu_aktualisieren: {///Inhalt aktualisieren
                onRestart();
                break;
            }
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.message_posteingang_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the adapter position of the long-pressed row, which the adapter
        // maps to its MessageModel.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MessageModel mm = mra.getItem(info.position);

        switch (item.getItemId()){
            case R.id.message_posteingang_contextmenu_loeschen: {///Nachricht löschen
                // Attachments go first, then the row, then the list reloads; deleting the last
                // message closes the screen through onRestart.
                Attachment.deleteAttachments(this, mm);
                new MessageTable(this).delete(mm);
                onRestart();
                break;
            }

            case R.id.message_posteingang_contextmenu_antworten: {///Antworten auf der Nachricht
                // The reply screen gets only the subject, under the extra key "subject".
                Intent i = new Intent(this, MessageNewActivity.class);
                i.putExtra("subject", mm.getSubject());
                startActivity(i);
                break;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Subscribing only between onStart and onStop means new-message events refresh the list only
     * while the screen is started; changes made while it is stopped are picked up when the system
     * calls onRestart.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where onRestart must run because it
     * notifies the adapter and shows toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReceivedEvent event){
        onRestart();
    }

    /**
     * Opens the detail screen for the tapped row and passes the message id under the key "ID",
     * which MessageReceivedDetailActivity reads with a default of 0.
     */
    private class OnItemClicked implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MessageModel mm = mra.getItem(position);

            Intent i = new Intent(MessageReceivedActivity.this, MessageReceivedDetailActivity.class);
            i.putExtra("ID", mm.getId());
            startActivity(i);
        }
    }

}
