/*
 * Composes and queues a new message with optional image attachments. Each attachment goes through
 * the image picker and is copied into the attachments directory. It is then cropped in place with
 * UCrop and recorded as a row with message id 0 and state TMP_SAVED. Sending inserts a
 * MessageModel in state SENDING, renames every id-0 file and row to the new message id, marks them
 * SENDING and stores the attachment count on the message. Rows still at id 0 when the activity
 * finishes are deleted together with their files in onDestroy.
 */
package ch.dornevik.xmobile.activities.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.ImagePicker;
import ch.dornevik.xmobile.module.message.enums.AttachmentState;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.transfer.FileHandler;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class MessageNewActivity extends AppCompatActivity {
    /**
     * Request code for the picker chooser. The crop step comes back under UCrop.REQUEST_CROP
     * instead.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private Toolbar toolbar;
    private EditText subject;
    private EditText messagetext;
    private Button addAttachment;
    private Button showAttachments;
    private Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_new);

        refViews();
        initToolbar();
        initSubject();
        setListeners();
    }

    private void refViews() {
        toolbar = findViewById(R.id.message_new_toolbar);
        subject = findViewById(R.id.message_new_subject);
        messagetext = findViewById(R.id.message_new_messagetext);
        addAttachment = findViewById(R.id.message_new_attachment_add);
        showAttachments = findViewById(R.id.message_new_attachments_show);
        send = findViewById(R.id.message_new_send);
    }

    private void initToolbar() { setSupportActionBar(toolbar); }

    /**
     * Prefixes a subject passed in the intent extra, so "Hello" becomes "AW: Hello". Without the
     * extra, the field keeps its inflated content.
     */
    private void initSubject() {
        if (getSubjectFromIntent() != null) {
            subject.setText(String.format("AW: %s", getSubjectFromIntent()));
        }
    }

    private void setListeners() {
        addAttachment.setOnClickListener(new ButtonClicked(this));
        showAttachments.setOnClickListener(new ButtonClicked(this));
        send.setOnClickListener(new ButtonClicked(this));
    }

    /**
     * One listener class shared by all three buttons, dispatching on the clicked view's id. The
     * context feeds the picker intent and the attachments directory lookup.
     */
    private class ButtonClicked implements View.OnClickListener {
        private final Context context;

        public ButtonClicked(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_new_attachment_add:
                    startActivityForResult(ImagePicker.getPickImageChooserIntent(context, FileHandler.getAttachmentsDir(context)), REQUEST_IMAGE_CAPTURE);
                    break;
                case R.id.message_new_attachments_show:
                    launchAttachmentsListActivity();
                    break;
                case R.id.message_new_send:
                    saveMessage();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Second stage: the cropped image has been written, a draft row is added for it, and
        // onRestart is then invoked directly.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            insertRecord(new File(resultUri.toString()));
            onRestart();
        }
        // First stage: the picked image is saved under a generated name in the attachments
        // directory. UCrop is then started with that file as both source and destination, so the
        // crop overwrites it and its result returns to this method under REQUEST_CROP.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

                String imageFileName = ImagePicker.generateFilename(data, this);
                ImagePicker.storeImage(data, this, imageFileName, FileHandler.getAttachmentsDir(this));

                File file = new File(FileHandler.getAttachmentsDir(this), imageFileName);
                UCrop.of(Uri.parse(file.toURI().toString()), Uri.parse(file.toURI().toString()))
                        .useSourceImageAspectRatio()
                        .start(this);
            }
        }

    /**
     * Only the file name is stored. Id 0 marks the row as a draft that belongs to no message yet,
     * which is what updateMessageAttachmentModel and onDestroy select on.
     */
    private void insertRecord(File file) {
        MessageAttachmentModel model = new MessageAttachmentModel();
        model.setMessageId(0);
        model.setName(file.getName());
        model.setState(AttachmentState.TMP_SAVED);
        model.setNumberOfSendingAttempts(0);
        new MessageAttachmentTable(this).insert(model);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void launchAttachmentsListActivity() {
        Intent intent = new Intent(this, MessageAttachmentsActivity.class);
        // Passing 0 shows this message's drafts and keeps the delete action visible on that
        // screen.
        intent.putExtra(MessageAttachmentsActivity.INTENT_ACTION_MESSAGE_ID, 0L);
        startActivity(intent);
    }

    /**
     * Insert returns the new row id, and the message is read back by that id so the attachment
     * step works with the stored record and its id.
     */
    private void saveMessage() {
        MessageModel model = new MessageModel();
        model.setSubject(subject.getText().toString());
        model.setText(messagetext.getText().toString());
        model.setRead(true);
        model.setWithReadConfirmation(false);
        model.setAdministrator("");
        model.setState(MessageState.SENDING);
        model.setTimestamp(System.currentTimeMillis());
        model.setNumberOfAttachments(0);
        long msgId = new MessageTable(this).insert(model);
        updateMessageAttachmentModel(new MessageTable(this).get(msgId));
        Helper.showToast(this, R.string.message_sent);
        finish();
    }


    /**
     * Example: for a draft "img.jpg" and new message id 42, updateFile copies img.jpg to
     * 42_img.jpg, and the row then gets message id 42, name "42_img.jpg" and state SENDING.
     * updateFile must run before setName, because it builds both paths from the old name.
     */
    private void updateMessageAttachmentModel(MessageModel msgModel) {
        List<MessageAttachmentModel> models = new MessageAttachmentTable(this).getAttachmentsWithMessageId(0);
        for (int i = 0; i < models.size(); i++) {
            MessageAttachmentModel model = models.get(i);
            updateFile(msgModel, model);
            model.setMessageId(msgModel.getId());
            model.setName(msgModel.getId() + "_" + model.getName());
            model.setState(AttachmentState.SENDING);
            new MessageAttachmentTable(this).update(model);
        }
        msgModel.setNumberOfAttachments(models.size());
        new MessageTable(this).update(msgModel);
    }

    private void updateFile(MessageModel msgModel, MessageAttachmentModel model) {
        File file = new File(FileHandler.getAttachmentsDir(this), model.getName());
        File newFile = new File(FileHandler.getAttachmentsDir(this), msgModel.getId() + "_" + model.getName());
        // The original is deleted only after a successful copy, so if the copy fails the old file
        // stays in place while the row still gets the new name.
        if (FileHandler.copyFile(file, newFile)) {
            FileHandler.deleteFile(new File(FileHandler.getAttachmentsDir(this), file.getName()));
        }
    }

    @Override
    protected void onDestroy() {
        // Drafts still at id 0 were never sent, so their files and rows are removed when the screen
        // closes; a rotation keeps them. After saveMessage they already carry the new message id.
        List<MessageAttachmentModel> models =
                new MessageAttachmentTable(this).getAttachmentsWithMessageId(
                        0);
        // isFinishing is part of the loop condition, so when the activity is not finishing the
        // loop ends before touching the first row.
        for (int i = 0; isFinishing() && i < models.size(); i++) {
            MessageAttachmentModel model = models.get(i);
            FileHandler.deleteFile(
                    new File(FileHandler.getAttachmentsDir(this),
                            model.getName()));
            new MessageAttachmentTable(this).delete(model);
        }
        super.onDestroy();
    }

    private String getSubjectFromIntent() {
        return getIntent().getStringExtra("subject");
    }
}
