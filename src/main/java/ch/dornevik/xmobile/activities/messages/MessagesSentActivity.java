/*
 * Lists every message in the SENT state and lets the user open, delete one or delete all of them.
 * A single list of MessageModel is read from MessageTable and handed to the adapter; onRestart
 * clears and refills that same list in place and notifies the adapter, so the view follows the
 * database. Tapping a row starts MessageSentDetailActivity with the row's id; long-press and the
 * options menu delete attachment files first, then database rows, and then call onRestart directly
 * to refresh. Whenever the reload finds no messages, a toast is shown and the activity finishes.
 */
package ch.dornevik.xmobile.activities.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.MessageSentArrayAdapter;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.Attachment;
import ch.dornevik.xmobile.module.message.enums.MessageState;

import java.util.List;

public class MessagesSentActivity extends AppCompatActivity {

    private MessageSentArrayAdapter adapter;
    private Toolbar toolbar = null;
    private ListView list = null;
    private TextView emptyList = null;
    /**
     * The list object handed to the adapter in onCreate; it is never replaced, only cleared and
     * refilled, so the adapter keeps seeing its contents.
     */
    private List<MessageModel> messages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);

        refViews();
        initToolbar();

        this.messages = new MessageTable(this).getMessagesWithState(MessageState.SENT);
        // finish() only asks for the activity to close; the adapter and listener setup below still
        // runs on this empty list.
        if (messages.size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        adapter = new MessageSentArrayAdapter(this, messages);
        list.setAdapter(adapter);
        // The empty view is shown automatically whenever the adapter reports zero rows.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
        // Registering the list makes a long press on a row call onCreateContextMenu, and the pick
        // then goes to onContextItemSelected.
        this.registerForContextMenu(list);
    }

    private void refViews() {
        toolbar = findViewById(R.id.message_list_toolbar);
        list = findViewById(R.id.message_list);
        emptyList = findViewById(R.id.message_list_empty);
    }
    private void initToolbar() {
        setSupportActionBar(toolbar);
    }
    /**
     * Handler onClick of a listview element
     */
    private class OnItemClicked implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The clicked position indexes the adapter; the row's database id goes under "ID", the
            // key the detail activity reads.
            MessageModel item = (MessageModel) adapter.getItem(position);

            Intent myIntent = new Intent(MessagesSentActivity.this, MessageSentDetailActivity.class);
            myIntent.putExtra("ID", item.getId());
            MessagesSentActivity.this.startActivity(myIntent);
        }
    }

    /**
     * If current activity is restarted (come back from intent) refresh list
     */
    protected void onRestart() {
        // Called by the framework when returning from the detail screen, and also directly after
        // every deletion here, to resync the list with the database.
        super.onRestart();
        // reset from db
        this.messages.clear();
        List<MessageModel> newMessages = new MessageTable(this).getMessagesWithState(MessageState.SENT);
        this.messages.addAll(newMessages);
        adapter.notifyDataSetChanged();
        // if no messages left return to parent activity
        if (this.messages.size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * Options menu (when press settings button)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages_sent_optionsmenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.messages_sent_optionsmenu_delete_all:
                // The activity is kept in a final local so the anonymous click listener can use it
                // as a Context.
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.delete_all_messages_question))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Messages are read before the rows are removed, because their
                            // attachment files can only be found while the records are still
                            // available.
                            List<MessageModel> messages = new MessageTable(context).getMessagesWithState(MessageState.SENT);
                            //delete files of the attachments to save space on device
                            Attachment.deleteAttachments(context, messages);
                            //delete all in list from database
                            int deletedRows = new MessageTable(context).deleteAllWithState(MessageState.SENT);
                            // Refreshes the list; with no sent messages left, this also finishes
                            // the activity, and the toast below still shows afterwards.
                            MessagesSentActivity.this.onRestart();
                            // Show toast message
                            if (deletedRows > 1) {
                                Toast.makeText(context, deletedRows + " " + MessagesSentActivity.this.getResources().getString(R.string.messages_deleted), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, deletedRows + " " + MessagesSentActivity.this.getResources().getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                            }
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

        return true;
    }

    /**
     * Handler when longpress an element of the listview
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every long-pressed row gets the same context menu; which message it applies to is
        // resolved later from the menu info.
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.messages_sent_contextmenu, menu);
    }

    /**
     * Handler when longpress an element of the listview
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the position of the long-pressed row, mapped back to a message
        // through the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MessageModel message = (MessageModel)adapter.getItem(info.position);
        switch (item.getItemId()) {
            case R.id.messages_sent_contextmenu_delete:
                //delete files of the attachments
                Attachment.deleteAttachments(this, message);
                //delete in database
                new MessageTable(this).delete(message);
                // reset list view
                this.onRestart();
                break;
        }
        // The superclass result is returned even after a handled delete.
        return super.onContextItemSelected(item);
    }
}
