/*
 * Shows one message from the sending list, found by the "ID" extra, with its date, subject and
 * text. When the attachment table has rows for it, a button also appears that opens
 * MessageAttachmentsActivity. A missing message does not close the screen; the text view shows the
 * not-found string instead. The options menu deletes the message after a confirmation. The
 * activity itself is the click listener for the attachment button and tells clicks apart by view
 * id.
 */
package ch.dornevik.xmobile.activities.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.module.message.Attachment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MessageSendingDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView datum = null;
    private TextView betreff = null;
    private TextView nachricht = null;
    private TextView anhangLabel = null;
    private Button anhangButton = null;
    private MessageModel message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_sending_detail);

        refViews();

        initToolbar();

        // 0 is used when the extra is absent.
        long id = getIntent().getLongExtra("ID", 0);
        message = new MessageTable(this).get(id);

        if(message != null) {
            // The timestamp is read as milliseconds and formatted in the device's default time
            // zone and locale as day.month.two-digit year, two spaces, then 24-hour time; any
            // exception leaves the date view unchanged.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy  HH:mm");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(message.getTimestamp());
                datum.setText(sdf.format(c.getTime()));
            } catch (Exception e) {
                // date stays empty if it cannot be formatted
            }
            betreff.setText(message.getSubject());
            nachricht.setText(message.getText());

            // The listener is attached only when attachments exist, so onClick runs only for a
            // message that was found.
            if (!new MessageAttachmentTable(this).getAttachmentsWithMessageId(message.getId()).isEmpty()) {
                anhangLabel.setVisibility(View.VISIBLE);
                anhangButton.setVisibility(View.VISIBLE);
                anhangButton.setOnClickListener(this);
            }
        }else{
            // Only the text view is filled; the date and subject views are left untouched and the
            // screen stays open.
            nachricht.setText(getResources().getString(R.string.message_not_found));
        }
    }

    private void refViews(){
        toolbar = findViewById(R.id.message_sending_detail_toolbar);
        datum = findViewById(R.id.message_sending_detail_date);
        betreff = findViewById(R.id.message_sending_detail_subject);
        nachricht = findViewById(R.id.message_sending_detail_messagetext);
        anhangLabel = findViewById(R.id.message_sending_detail_attachments);
        anhangButton = findViewById(R.id.message_sending_detail_attachments_show);
    }

    private void initToolbar(){
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_sending_detail_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }

            case R.id.message_sending_detail_optionsmenu_delete: {///Nachricht löschen
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_delete_question))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // Attachments are removed before the message row, then a toast is
                            // shown and the screen closes.
                            public void onClick(DialogInterface dialog, int id) {
                                Attachment.deleteAttachments(context, message);
                                new MessageTable(context).delete(message);
                                Toast.makeText(context, getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                                finish();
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

    /**
     * Only the attachment button is registered with this listener, and other view ids do nothing.
     * The id goes under "MESSAGE_ID" for MessageAttachmentsActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_sending_detail_attachments_show: {
                Intent i = new Intent(this, MessageAttachmentsActivity.class);
                i.putExtra("MESSAGE_ID", message.getId());
                startActivity(i);
                break;
            }
        }
    }
}
