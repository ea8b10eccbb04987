/*
 * Shows an error popup whose title and message come from the "title" and "message" string extras
 * of the launching intent, with one button that closes it. In onCreate, refViews must run before
 * the listeners and values are set, because both of those steps use the fields it fills.
 */
package ch.dornevik.xmobile.activities.popups;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;

public class PopupErrorReceivedActivity extends AppCompatActivity
{
    private TextView title = null;
    private TextView message = null;
    private Button close = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, so only the close button ends the popup.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.popup_error_received);

        refViews();
        setListeners();
        setValues();
    }

    private String getTitleFromIntent()
    {
        return getIntent().getStringExtra("title");
    }

    private String getMessageFromIntent()
    {
        return getIntent().getStringExtra("message");
    }

    private void refViews()
    {
        title = (TextView) findViewById(R.id.popup_error_received_title);
        message = (TextView) findViewById(R.id.popup_error_received_message);
        close = (Button) findViewById(R.id.popup_error_received_close);
    }

    private void setListeners()
    {
        close.setOnClickListener(new CloseClickListener());
    }

    private void setValues()
    {
        // A missing title falls back to the generic error string, and a missing message falls back
        // to empty text. Each getter is read twice, once for the null test and once for the value.
        title.setText(getTitleFromIntent() != null ? getTitleFromIntent() : getString(R.string.error));
        message.setText(getMessageFromIntent() != null ? getMessageFromIntent() : "");
    }

    private class CloseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            finish();
        }
    }
}
