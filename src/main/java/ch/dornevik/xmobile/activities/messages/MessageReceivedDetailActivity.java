/*
 * Shows one received message, selected by its id, marks it read the first time it is viewed, and
 * offers reply and delete. onCreate looks the message up and stops early if it is missing.
 * Otherwise it fills the date, administrator, subject and text views, and reveals the attachment
 * controls only when the attachment table has rows for this message. The attachment button opens
 * MessageAttachmentsActivity, and the reply item opens MessageNewActivity with the displayed
 * subject. Delete asks for confirmation through one listener shared by both dialog buttons.
 */
package ch.dornevik.xmobile.activities.messages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.message.Attachment;

public class MessageReceivedDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Null when no row matches the id from the intent; every step after setMessage in onCreate
     * assumes it is non-null.
     */
    private MessageModel message;
    private TextView datum = null;
    private TextView administrator = null;
    private TextView betreff = null;
    private TextView nachricht = null;
    private TextView anhangLabel = null;
    private Button anhangButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_received_detail);

        refViews();
        initToolbar();
        setMessage();
        // setMessage has already called finish() for a missing message; this return stops the
        // remaining steps, which all dereference message, from running.
        if (message == null) {
            return;
        }
        setMessageRead();
        setInitValues();
        setVisibility();
        setListeners();
    }

    private void refViews() {
        toolbar = findViewById(R.id.message_received_detail_toolbar);
        datum = findViewById(R.id.message_received_detail_date);
        administrator = findViewById(R.id.message_received_detail_administrator);
        betreff = findViewById(R.id.message_received_detail_subject);
        nachricht = findViewById(R.id.message_received_detail_message);
        anhangLabel = findViewById(R.id.message_received_detail_attachment);
        anhangButton = findViewById(R.id.message_received_detail_button_show_attachments);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    private void setMessage() {
        message = new MessageTable(this).get(getMessageIdFromIntent());
        if (message == null) {
            Helper.showToast(this, R.string.message_not_found);
            finish();
        }
    }

    /**
     * Returns 0 when the intent carries no "ID" extra; the received list screen puts the id under
     * that key.
     */
    private long getMessageIdFromIntent() {
        return getIntent().getLongExtra("ID", 0L);
    }

    /**
     * Only an unread message is changed: the read flag is saved to the message table, and a row
     * with code 12 and the message's number is added to the state package table. Opening an
     * already read message writes nothing.
     */
    private void setMessageRead() {
        if (!message.isRead()) {
            message.setRead(true);
            new MessageTable(this).update(message);
            new StatePackageTable(this).insert(12, message.getNr());
        }
    }

    private void setInitValues() {
        setDate(Helper.getMillisAsFormattedString(message.getTimestamp(), "dd.MM.yy  HH:mm"));
        setAdministrator(message.getAdministrator());
        setSubject(message.getSubject());
        setText(message.getText());
    }

    /**
     * Visibility is only ever set to VISIBLE here, and only when at least one attachment row
     * exists for this message id.
     */
    private void setVisibility() {
        if (isAttachmentsExists()) {
            anhangLabel.setVisibility(View.VISIBLE);
            anhangButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isAttachmentsExists() {
        return (new MessageAttachmentTable(this).getAttachmentsWithMessageId(message.getId()).size() > 0);
    }

    private void setListeners() {
        anhangButton.setOnClickListener(new ShowAttachmentListener());
    }

    private class ShowAttachmentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            launchAttachmentsActivity();
        }
    }

    /**
     * Passes the id under "MESSAGE_ID", a different key from the "ID" this screen itself reads.
     */
    private void launchAttachmentsActivity() {
        final Intent i = new Intent(this, MessageAttachmentsActivity.class);
        i.putExtra("MESSAGE_ID", message.getId());
        startActivity(i);
    }

    /**
     * The reply subject is read back from the subject view, which setInitValues filled from the
     * message.
     */
    private void launchNewMessageActivity() {
        final Intent i = new Intent(this, MessageNewActivity.class);
        i.putExtra("subject", getSubject());
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_received_detail_optionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.message_received_optionsmenu_delete: {
                showDeleteDialog();
                break;
            }
            case R.id.message_received_optionsmenu_reply: {
                launchNewMessageActivity();
                break;
            }

        }

        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.message_delete_question));
        builder.setPositiveButton(R.string.yes, new MessageDeleteListener());
        builder.setNegativeButton(R.string.no, new MessageDeleteListener());
        builder.create();
        builder.show();
    }

    /**
     * Serves both the yes and the no button, so it tells them apart by the which argument:
     * negative cancels, positive deletes, and any other value does nothing.
     */
    private class MessageDeleteListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    deleteMessage();
                    break;
            }
        }
    }

    /**
     * Attachments are deleted before the message row, then the screen closes; the list screen
     * reloads in its onRestart when it is shown again.
     */
    private void deleteMessage() {
        Attachment.deleteAttachments(this, message);
        new MessageTable(this).delete(message);
        Helper.showToast(this, R.string.message_deleted);
        finish();
    }

    private void setDate(String date) {
        this.datum.setText(date);
    }

    private void setAdministrator(String administrator) {
        this.administrator.setText(administrator);
    }

    private void setSubject(String subject) {
        this.betreff.setText(subject);
    }

    private String getSubject() {
        return this.betreff.getText().toString();
    }

    private void setText(String text) {
        this.nachricht.setText(text);
    }

}
