/*
 * Lists the goods of one dispo order, chosen by the int in the INTENT_DISPO_ORDER_SERVER_ID extra,
 * and opens DispoGoodActivity for a tapped good. The list object is shared with the adapter and
 * refilled from DispoGoodTable in onRestart. The activity closes with a toast whenever the list is
 * empty at creation or on return.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.adapters.DispoOrderGoodsArrayAdapter;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.helper.Helper;

import java.util.List;

public class DispoGoodsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView list;

    private DispoOrderGoodsArrayAdapter adapter;
    private List<DispoGoodModel> dispoOrderGoods;

    /**
     * Extra key for the order id, read as an int that defaults to 0.
     */
    public static final String INTENT_DISPO_ORDER_SERVER_ID = "dispoOrderServerId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_list);

        refViews();
        initToolbar();

        dispoOrderGoods = getDispoOrderGoods();

        // finish does not end onCreate, so the adapter is still attached to the empty list before
        // the activity closes.
        if (dispoOrderGoods.isEmpty()) {
            Helper.showToast(this, R.string.no_goods_available);
            finish();
        }

        adapter = new DispoOrderGoodsArrayAdapter(this, dispoOrderGoods);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClicked());
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_list_toolbar);
        list = findViewById(R.id.dispo_list);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private void launchDispoOrderGoodIntent(DispoGoodModel dispoOrderGood) {
        Intent intent = new Intent(this, DispoGoodActivity.class);
        // Passes the good's id under the key DispoGoodActivity reads as a long.
        intent.putExtra(DispoGoodActivity.INTENT_DISPO_ORDER_GOOD_ID, dispoOrderGood.getId());
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing and refilling keeps the same list instance the adapter holds, so
        // notifyDataSetChanged shows goods changed while a detail screen was open.
        dispoOrderGoods.clear();
        dispoOrderGoods.addAll(getDispoOrderGoods());
        adapter.notifyDataSetChanged();
        if (dispoOrderGoods.size() <= 0) {
            Helper.showToast(this, R.string.no_goods_available);
            finish();
        }
    }

    private List<DispoGoodModel> getDispoOrderGoods() {
        return new DispoGoodTable(this).getWithDispoOrder(getDispoOrderFromIntent());
    }

    private int getDispoOrderFromIntent() {
        return getIntent().getIntExtra(INTENT_DISPO_ORDER_SERVER_ID, 0);
    }

    private class OnItemClicked implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            DispoGoodModel dispoOrderGood = adapter.getItem(position);
            launchDispoOrderGoodIntent(dispoOrderGood);
        }
    }
}
