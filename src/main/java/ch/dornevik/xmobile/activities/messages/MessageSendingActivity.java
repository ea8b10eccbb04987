/*
 * Lists messages in state SENDING from the message table. Tapping a row opens it in
 * MessageSendingDetailActivity, the context menu deletes one message, and the options menu deletes
 * all of them. onCreate loads the list and builds the adapter over it. onRestart is called by the
 * system on return and directly after each delete; it refills the same list and notifies the
 * adapter. When a load finds nothing, a toast is shown and the screen closes.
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
import ch.dornevik.xmobile.activities.adapters.MessageSendingArrayAdapter;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.Attachment;
import ch.dornevik.xmobile.module.message.enums.MessageState;

import java.util.List;

public class MessageSendingActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private ListView list;
    private TextView emptyList;

    private MessageSendingArrayAdapter msa;
    /**
     * Created in onCreate and afterwards only cleared and refilled, so the list given to the
     * adapter stays the same object.
     */
    private List<MessageModel> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);

        refViews();
        initToolbar();

        messages = new MessageTable(this).getMessagesWithState(MessageState.SENDING);

        // finish() does not stop onCreate, so the adapter and listeners below are still set up
        // even for an empty list.
        if(messages.size() <= 0){
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_SHORT).show();
            finish();
        }

        msa = new MessageSendingArrayAdapter(this, messages);
        list.setAdapter(msa);
        // Lets the list show the emptyList view whenever the adapter reports no rows.
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
        this.registerForContextMenu(list);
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
     * Besides the system call on returning to this screen, the delete handlers call this directly
     * to reload; it ends the activity when no SENDING messages remain.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        //List aktualisieren
        messages.clear();
        List<MessageModel> tmpMessages = new MessageTable(this).getMessagesWithState(MessageState.SENDING);
        messages.addAll(tmpMessages);

        msa.notifyDataSetChanged();

        if(messages.size() <= 0){
            Toast.makeText(this, getResources().getString(R.string.no_messages_available), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_postausgang_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }

            case R.id.message_sending_optionsmenu_delete_all: {///Alle Nachrichten löschen
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.delete_all_messages_question))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // Fetches the SENDING messages first so their attachments can be
                            // removed before deleteAllWithState drops the rows. x is the number of
                            // rows deleted, and only x > 1 uses the plural string: 1 gives "1 "
                            // plus message_deleted, and 5 gives "5 " plus messages_deleted.
                            public void onClick(DialogInterface dialog, int id) {
                                //Alle Nachrichten holen
                                List<MessageModel> list = new MessageTable(context).getMessagesWithState(MessageState.SENDING);
                                Attachment.deleteAttachments(context, list);
                                int x = new MessageTable(context).deleteAllWithState(MessageState.SENDING);

                                //List aktualisieren
                                onRestart();

                                if(x > 1)
                                    Toast.makeText(context, x + " " + getResources().getString(R.string.messages_deleted), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, x + " " + getResources().getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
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

        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.message_postausgang_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed row's position maps to its MessageModel through the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MessageModel mm = msa.getItem(info.position);

        switch (item.getItemId()){
            // Deleting the last queued message makes onRestart close the screen.
            case R.id.message_postausgang_contextmenu_loeschen: {///Nachricht löschen
                Attachment.deleteAttachments(this, mm);
                new MessageTable(this).delete(mm);
                onRestart();
                break;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Passes the id under "ID", which the detail screen reads with a default of 0.
     */
    private class OnItemClicked implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MessageModel mm = msa.getItem(position);

            Intent i = new Intent(MessageSendingActivity.this, MessageSendingDetailActivity.class);
            i.putExtra("ID", mm.getId());
            startActivity(i);
        }
    }

}
