/*
 * Lists the attachments stored for one message id, opens a tapped attachment with an external
 * viewer and deletes drafts through a context menu. The id comes from the intent extra and is 0
 * when absent, which is also the id carried by drafts of a message still being written. The list
 * is loaded from MessageAttachmentTable and handed to the adapter. onRestart reloads that same
 * list in place, and the delete action calls it directly after removing the file and the row, so a
 * list that becomes empty closes the screen with a toast.
 */
package ch.dornevik.xmobile.activities.messages;

import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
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
import ch.dornevik.xmobile.activities.adapters.MessageAttachmentsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.helper.UriHelper;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class MessageAttachmentsActivity extends AppCompatActivity {
  public static final String INTENT_ACTION_MESSAGE_ID =
      "MESSAGE_ID";
  private Toolbar toolbar;
  private ListView list;
  private MessageAttachmentsArrayAdapter adapter;
  private TextView emptyList;
  private List<MessageAttachmentModel> attachments;
  /**
   * Zero selects the unsent attachments of a message still being composed. Any positive id is a
   * saved message whose attachments cannot be deleted from this screen.
   */
  private long messageId = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.message_list);

    refViews();
    initToolbar();

    messageId = getIntent().getLongExtra(INTENT_ACTION_MESSAGE_ID, 0);
    attachments =
        new MessageAttachmentTable(this).getAttachmentsWithMessageId(messageId);
    adapter = new MessageAttachmentsArrayAdapter(this, attachments);

    list.setAdapter(adapter);
    list.setEmptyView(emptyList);
    list.setOnItemClickListener(new OnItemClicked());
    registerForContextMenu(list);
    // An empty result finishes the activity at once, and the toast explains why the screen closed
    // instead of leaving the empty view on screen.
    if (attachments.size() <= 0) {
      Toast.makeText(this,
                     getResources().getString(
                         R.string.no_attachments_available),
                     Toast.LENGTH_LONG).show();
        finish();
    }
  }

  private void refViews() {
    toolbar = findViewById(R.id.message_list_toolbar);
    list = findViewById(R.id.message_list);
    emptyList = findViewById(R.id.message_list_empty);
  }

  private void initToolbar() { setSupportActionBar(toolbar); }

  private class OnItemClicked implements ListView.OnItemClickListener {
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
      MessageAttachmentModel attachment = adapter.getItem(position);
      openFile(attachment.getName());
    }
  }

  /**
   * The file is resolved by its stored name inside the attachments directory and converted by
   * UriHelper before the open intent is fired.
   */
  private void openFile(String filename) {
    File file = new File(FileHandler.getAttachmentsDir(this), filename);
    Helper.launchOpenFileIntent(
        this, UriHelper.getIntentUri(this, Uri.fromFile(file)));
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Clears and refills the existing list object instead of assigning a new one, because that
    // instance is the one handed to the adapter that notifyDataSetChanged redraws.
    attachments.clear();
    List<MessageAttachmentModel> attachmentsTmp =
        new MessageAttachmentTable(this).getAttachmentsWithMessageId(messageId);
    attachments.addAll(attachmentsTmp);

    adapter.notifyDataSetChanged();
    if (attachments.size() <= 0) {
      Toast.makeText(this,
                     getResources().getString(
                         R.string.no_attachments_available),
                     Toast.LENGTH_LONG).show();
        finish();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.message_attachments_contextmenu, menu);

    // Delete is offered only when messageId is 0, meaning drafts; for a saved message the item is
    // hidden.
    if (messageId > 0) {
      MenuItem delete =
          menu.findItem(R.id.message_attachments_contextmenu_delete);
      delete.setVisible(false);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    MessageAttachmentModel attachment = adapter.getItem(info.position);

    switch (item.getItemId()) {
    case R.id.message_attachments_contextmenu_delete:
      FileHandler.deleteFile(
          new File(FileHandler.getAttachmentsDir(this), attachment.getName()));
      // The file is removed first, then the row. onRestart then reloads the list and closes the
      // screen if nothing is left.
      new MessageAttachmentTable(this).delete(attachment);
      onRestart();
      break;
    }

    return super.onContextItemSelected(item);
  }
}
