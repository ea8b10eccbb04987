/*
 * Shows a live, color-coded text feed of socket activity while the screen is started. EventBus
 * delivers SocketLogMessage and SocketErrorMessage events on the main thread; each is
 * HTML-escaped, wrapped in a green or red font tag, converted with Html.fromHtml and appended to
 * one TextView. A placeholder string fills the view until the first message, and the text is
 * trimmed from the front once it grows past a fixed length.
 */
package ch.dornevik.xmobile.activities.monitoring;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.broadcasts.events.SocketErrorMessage;
import ch.dornevik.xmobile.broadcasts.events.SocketLogMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitoringActivity extends AppCompatActivity {

    private static final String HTML_COLOR_GREEN = "#79B41E";
    private static final String HTML_COLOR_RED = "#FF5566";
    /**
     * Length in characters above which the oldest part of the text is dropped.
     */
    private static final int MAX_MONITORING_TEXT_LENGHT = 10000;

    private Toolbar toolbar;
    private TextView monitoringText;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring);

        initViewElements();
    }

    private void initViewElements() {
        refViewElements();
        initToolbar();

        // set default message if no logs available
        if(monitoringText.getText().toString().isEmpty()) {
            monitoringText.setText(R.string.no_logs_available);
        }
    }

    private void refViewElements() {
        toolbar = (Toolbar) findViewById(R.id.monitoring_toolbar);
        monitoringText = (TextView) findViewById(R.id.monitoring_text);
    }
    private void initToolbar() {
        this.setSupportActionBar(this.toolbar);
    }

    public void addLogMessage(String message) {
        // The placeholder is cleared before the first message so it is not left at the top of the
        // feed.
        if (this.monitoringText.getText().equals(getString(R.string.no_logs_available))) {
            monitoringText.setText("");
        }
        // Log messages are shown in green, error messages in red, each followed by a line break.
        this.monitoringText.append(Html.fromHtml(getHTMLString(message, HTML_COLOR_GREEN)));
        checkMonitoringTextLenght();
    }
    public void addErrorMessage(String message) {
        if (this.monitoringText.getText().equals(getString(R.string.no_logs_available))) {
            monitoringText.setText("");
        }
        this.monitoringText.append(Html.fromHtml(getHTMLString(message, HTML_COLOR_RED)));
        checkMonitoringTextLenght();
    }
    private String getHTMLString(String message, String color) {
        // The message is HTML-encoded before it is inserted. The line break puts each message on
        // its own line.
        return "<font color='" + color + "'>" + TextUtils.htmlEncode(message) + "</fon><br />";
    }
    private void checkMonitoringTextLenght() {
        // Once the text exceeds 10000 characters, everything from index 2000 (10000 minus 8000) to
        // the end is kept; for example 10050 characters become 8050.
        if (this.monitoringText.length() > MAX_MONITORING_TEXT_LENGHT) {
            CharSequence text = this.monitoringText.getText();
            this.monitoringText.setText(text.subSequence(MAX_MONITORING_TEXT_LENGHT-8000, text.length()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Messages are only received between onStart and onStop, so socket activity while the
        // screen is stopped is not shown.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketLogMessage log) {
        // Log events contribute their short message text; error events below use their full
        // message.
        this.addLogMessage(log.getMessageShort());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketErrorMessage log) {
        this.addErrorMessage(log.getMessage());
    }
}
