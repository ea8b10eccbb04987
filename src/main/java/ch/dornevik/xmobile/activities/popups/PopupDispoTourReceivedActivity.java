/*
 * Shows a popup announcing that a dispo tour was added or updated, and lets the user go to the
 * dispo main screen or dismiss the popup. onCreate reads the command and tour id from the
 * launching intent. It looks the tour up in the local table to get its number for the title, then
 * picks the title text from the command. Both buttons share one click handler that tells them
 * apart by view id.
 */
package ch.dornevik.xmobile.activities.popups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.dispo.DispoMainActivity;
import ch.dornevik.xmobile.databasehandler.DispoTourTable;
import ch.dornevik.xmobile.databasehandler.model.DispoTourModel;
import ch.dornevik.xmobile.module.dispo.enums.Command;

public class PopupDispoTourReceivedActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView title = null;
    private Button open = null;
    private Button close = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the popup do not dismiss it, so it closes only through a button or
        // through a command other than ADD or UPDATE.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.popup_dispo_tour_received);

        title = (TextView) findViewById(R.id.popup_dispo_tour_received_title);
        open = (Button) findViewById(R.id.popup_dispo_tour_received_open);
        close = (Button) findViewById(R.id.popup_dispo_tour_received_close);
        open.setOnClickListener(this);
        close.setOnClickListener(this);

        Command cmd = getCommandFromIntent();
        int tourId = getTourIdFromIntent();
        // This stays empty when no tour matches the id, so the title then ends in " ()". With tour
        // number 42 and ADD, the title reads the new_tour text followed by " (42)".
        String tourNr = "";

        DispoTourTable tourTable = new DispoTourTable(PopupDispoTourReceivedActivity.this);
        DispoTourModel tour = tourTable.getWithDispoTourId(tourId);
        if(tour != null)
        {
            tourNr = String.valueOf(tour.getNr());
        }

        switch(cmd)
        {
            case ADD:
                title.setText(getString(R.string.new_tour) + " (" + tourNr + ")");
                break;
            case UPDATE:
                title.setText(getString(R.string.tour_updated) + " (" + tourNr + ")");
                break;
            // Any other command closes the popup right after setup, including the UNDEFINED
            // fallback used when the intent has no COMMAND extra.
            default:
                finish();
        }
    }

    private Command getCommandFromIntent()
    {
        int cmd = getIntent().getIntExtra("COMMAND", Command.UNDEFINED.getValue());
        return Command.getCommand(cmd);
    }

    private int getTourIdFromIntent()
    {
        // Returns 0 when the intent carries no TOUR_ID extra, and the table lookup is then done
        // with that id.
        return getIntent().getIntExtra("TOUR_ID", 0);
    }

    @Override
    public void onClick(View view)
    {
        // Open starts the dispo main screen without passing the tour id, then closes the popup.
        if(view.getId() == R.id.popup_dispo_tour_received_open)
        {
            Intent intent = new Intent(this, DispoMainActivity.class);
            startActivity(intent);
            finish();
        }
        if(view.getId() == R.id.popup_dispo_tour_received_close)
        {
            finish();
        }
    }
}
