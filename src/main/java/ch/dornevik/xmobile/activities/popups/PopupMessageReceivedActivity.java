/*
 * Shows a popup telling the user that a message arrived, with buttons to open the
 * received-messages screen or dismiss the popup. Both buttons go to one click handler that tells
 * them apart by view id, and nothing is read from the intent.
 */
package ch.dornevik.xmobile.activities.popups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.messages.MessageReceivedActivity;

public class PopupMessageReceivedActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button open = null;
    private Button close = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not dismiss the popup, so only a button closes it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.popup_message_received);

        open = (Button) findViewById(R.id.popup_message_received_open);
        close = (Button) findViewById(R.id.popup_message_received_close);
        open.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.popup_message_received_open)
        {
            // The popup finishes after starting the screen, so going back does not return to it.
            Intent intent = new Intent(this, MessageReceivedActivity.class);
            startActivity(intent);
            finish();
        }
        if(view.getId() == R.id.popup_message_received_close)
        {
            finish();
        }
    }
}
