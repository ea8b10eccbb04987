/*
 * Shows one sent message, loaded from MessageTable by the long "ID" extra, with its formatted
 * timestamp, subject and text. When the attachment table has rows for the message, it reveals an
 * attachments label and a button that opens MessageAttachmentsActivity. The options menu can
 * delete the message after a yes/no dialog; attachment files go first, then the database row, and
 * the activity then closes. The loaded message is kept in a field, so the delete handler and the
 * button handler work on the record read in onCreate.
 */
package ch.dornevik.xmobile.activities.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class MessageSentDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private TextView date = null;
    private TextView subject = null;
    private TextView messagetext = null;
    private TextView attachmentLabel = null;
    private Button showAttachments = null;
    private MessageModel message = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_sent_detail);

        refViews();
        initToolbar();

        // A missing "ID" extra gives 0, which is looked up like any other id. The fields are
        // filled only when the table returns a message; on null the text view shows the not-found
        // string instead.
        long messageId = getIntent().getLongExtra("ID", 0);
        this.message = new MessageTable(this).get(messageId);
        if (message != null) {
            try {
                // Two spaces separate the date part from the time part. Any exception while
                // formatting is swallowed, so the date view keeps its layout text while subject
                // and body still load.
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy  HH:mm");
                Calendar timestamp = Calendar.getInstance();
                timestamp.setTimeInMillis(this.message.getTimestamp());
                date.setText(format.format(timestamp.getTime()));
            } catch (Exception e) {
                // nothing happens if a formating error occurs
            }

            subject.setText(message.getSubject());
            messagetext.setText(message.getText());

            // Label and button are made visible and wired only when at least one attachment row
            // exists for this id; otherwise they keep whatever visibility the layout gives them.
            if (!new MessageAttachmentTable(this).getAttachmentsWithMessageId(message.getId()).isEmpty()) {
                attachmentLabel.setVisibility(View.VISIBLE);
                showAttachments.setVisibility(View.VISIBLE);
                showAttachments.setOnClickListener(this);
            }

        } else {
            messagetext.setText(getResources().getString(R.string.message_not_found));
        }
    }

    private void refViews() {
        toolbar = (Toolbar) findViewById(R.id.message_sent_detail_toolbar);
        date = (TextView) findViewById(R.id.message_sent_detail_date);
        subject = (TextView) findViewById(R.id.message_sent_detail_subject);
        messagetext = (TextView) findViewById(R.id.message_sent_detail_messagetext);
        attachmentLabel = (TextView) findViewById(R.id.message_sent_detail_attachments);
        showAttachments = (Button) findViewById(R.id.message_sent_detail_attachments_show);
    }

    private void initToolbar() {
        // Relies on refViews having run first, because the toolbar field is still null before it.
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.message_sent_detail_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, falls through to return true, so no selection is passed on
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.message_sent_detail_optionsmenu_delete:
                // The activity is captured in a final local because inside the anonymous listener
                // `this` would be the listener, not a Context.
                final Context context = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.message_delete_question))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // Attachment files are removed while the message record is still in
                            // hand, and only then is its row deleted from the message table.
                            public void onClick(DialogInterface dialog, int id) {
                                //delete files of the attachments
                                Attachment.deleteAttachments(context, message);
                                //delete message in database
                                new MessageTable(context).delete(message);
                                // Show toast message and finish activity (leave activity)
                                Toast.makeText(context, getResources().getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                                // Closing returns to the sent list, whose onRestart reloads from
                                // the database, so the deleted message disappears there.
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining only closes the dialog; nothing is deleted.
                        dialog.cancel();
                    }
                });
                // The built dialog is discarded; show() builds and displays its own dialog from
                // the builder.
                builder.create();
                builder.show();
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_sent_detail_attachments_show:
                Intent myIntent = new Intent(this, MessageAttachmentsActivity.class);
                // The message cannot be null here because the listener is registered only after a
                // message was loaded. The id travels under the key "MESSAGE_ID", not "ID".
                myIntent.putExtra("MESSAGE_ID", this.message.getId());
                startActivity(myIntent);
                break;
        }
    }
}
