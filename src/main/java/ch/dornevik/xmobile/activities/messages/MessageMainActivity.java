/*
 * Top of the messages area: a four-entry list leading to writing a new message and to the inbox,
 * outbox and sent lists. refViews loads the four labels and icon ids before onCreate builds the
 * arrays for MessageMainArrayAdapter. A tap is routed by comparing the tapped label with those
 * same strings. Between onStart and onStop the activity is registered on the default EventBus, and
 * each MessageReceivedEvent redraws the list on the main thread.
 */
package ch.dornevik.xmobile.activities.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.MessageMainArrayAdapter;
import ch.dornevik.xmobile.broadcasts.events.MessageReceivedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageMainActivity extends AppCompatActivity {
    /**
     * Labels read from string resources in refViews. They serve both as the list text and as the
     * keys the click handler matches against.
     */
    public String newMessage;
    public String received;
    public String sending;
    public String sent;
    private Toolbar toolbar;
    private ListView list;
    private MessageMainArrayAdapter adapter;
    private TextView emptyList;
    /**
     * Drawable resource ids, paired by position with the labels.
     */
    private int iconNew;
    private int iconReceived;
    private int iconSending;
    private int iconSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);

        refViews();
        initToolbar();


        // The arrays copy the field values at this moment, so refViews must run first; otherwise
        // the adapter would get null labels and zero icons.
        String [] items = {newMessage, received, sending, sent};
        int [] icons = {iconNew, iconReceived, iconSending, iconSent};
        adapter = new MessageMainArrayAdapter(this, items, icons);


        list.setAdapter(adapter);
        list.setEmptyView(emptyList);
        list.setOnItemClickListener(new OnItemClicked());
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Redraws the rows on every resume and, through onEvent, whenever a message arrives.
        adapter.notifyDataSetChanged();
    }

    private void refViews() {
        toolbar = findViewById(R.id.message_list_toolbar);
        list = findViewById(R.id.message_list);
        emptyList = findViewById(R.id.message_list_empty);
        newMessage = getResources().getString(R.string.new_message);
        received = getResources().getString(R.string.inbox);
        sending = getResources().getString(R.string.outbox);
        sent = getResources().getString(R.string.sent);
        iconNew = R.drawable.message_new;
        iconReceived = R.drawable.message_received;
        iconSending = R.drawable.message_sending;
        iconSent = R.drawable.message_sent;
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
    }

    @Override
    public void onStart(){
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        // Unregistering before super.onStop mirrors the registration in onStart, so a stopped
        // activity receives no events.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReceivedEvent event){
        // Calls onResume directly only to reuse its redraw.
        onResume();
    }

    private class OnItemClicked implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String item = adapter.getItem(position);

            // Matching is by label text, so if two labels had equal strings, the first matching
            // branch would always win.
            if(item.equals(newMessage)) {
                Intent newMessageActivity = new Intent(MessageMainActivity.this, MessageNewActivity.class);
                startActivity(newMessageActivity);
            }
            else if(item.equals(received)) {
                Intent receivedMessageActivity = new Intent(MessageMainActivity.this, MessageReceivedActivity.class);
                startActivity(receivedMessageActivity);
            }
            else if(item.equals(sending)) {
                Intent sendingMessageActivity = new Intent(MessageMainActivity.this, MessageSendingActivity.class);
                startActivity(sendingMessageActivity);
            }
            else if(item.equals(sent)) {
                Intent sentMessageActivity = new Intent(MessageMainActivity.this, MessagesSentActivity.class);
                startActivity(sentMessageActivity);
            }
        }
    }
}
