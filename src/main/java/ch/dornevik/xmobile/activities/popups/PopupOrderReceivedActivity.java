/*
 * Shows a popup announcing that an order was added or updated, with buttons to open that order's
 * details or dismiss the popup. onCreate reads the command and order id from the intent and loads
 * the order from the local table. It keeps the order's number for the title and its id for the
 * open button, so the click handler relies on that lookup having run.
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
import ch.dornevik.xmobile.activities.orders.OrderDetailActivity;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.module.order.enums.Command;

public class PopupOrderReceivedActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView title = null;
    private Button open = null;
    private Button close = null;
    /**
     * Stays empty until an order is found, so without one the title ends in " ()".
     */
    private String orderNr = "";
    /**
     * Stays null when the lookup finds no order, and is passed on to the detail screen as it is.
     */
    private Long orderId;
    private OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.popup_order_received);

        title = (TextView) findViewById(R.id.popup_order_received_title);
        open = (Button) findViewById(R.id.popup_order_received_open);
        close = (Button) findViewById(R.id.popup_order_received_close);
        open.setOnClickListener(this);
        close.setOnClickListener(this);

        // Both extras default to 0 when the intent lacks them.
        Command cmd = Command.getCommand(getIntent().getIntExtra("COMMAND", 0));
        order = new OrderTable(this).get(getIntent().getLongExtra("ORDER_ID", 0));
        if(order != null)
        {
            orderNr = String.valueOf(order.getNr());
            orderId = order.getId();
        }

        switch(cmd)
        {
            case ADD:
                // With order number 1001 and ADD, the title is the new_order text followed by "
                // (1001)".
                title.setText(getString(R.string.new_order) + " (" + orderNr + ")");
                break;
            case UPDATE:
                title.setText(getString(R.string.order_updated) + " (" + orderNr + ")");
                break;
            // Any other command closes the popup once setup ends.
            default:
                finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.popup_order_received_open)
        {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // The detail screen receives the id kept from the lookup in onCreate, under the key
            // "orderId".
            intent.putExtra("orderId", orderId);
            startActivity(intent);
            finish();
        }
        if(view.getId() == R.id.popup_order_received_close)
        {
            finish();
        }
    }
}
