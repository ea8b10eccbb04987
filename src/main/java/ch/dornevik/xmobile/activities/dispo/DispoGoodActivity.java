/*
 * Shows the details of one dispo good, looked up by the long id in the INTENT_DISPO_ORDER_GOOD_ID
 * extra, which defaults to 0. If the lookup returns null the activity shows a toast and closes
 * before any view is looked up. Otherwise fillValues copies each field of the model into its
 * TextView, with numeric fields turned to text by String.valueOf.
 */
package ch.dornevik.xmobile.activities.dispo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.DispoGoodTable;
import ch.dornevik.xmobile.databasehandler.model.DispoGoodModel;
import ch.dornevik.xmobile.helper.Helper;

public class DispoGoodActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DispoGoodModel dispoOrderGood;

    private TextView mark;
    private TextView count;
    private TextView packaging;
    private TextView description;
    private TextView weight;
    private TextView volume;
    private TextView loadmeters;
    
    /**
     * Extra key for the good's id, read as a long; DispoGoodsActivity puts it when a row is
     * tapped.
     */
    public static final String INTENT_DISPO_ORDER_GOOD_ID = "dispoOrderGoodId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispo_order_good);

        dispoOrderGood = getDispoOrderGood();

        // The return keeps refViews and fillValues from running on a closing activity that has no
        // model.
        if (dispoOrderGood == null) {
            Helper.showToast(this, R.string.no_goods_available);
            finish();
            return;
        }
        
        refViews();
        initToolbar();
        fillValues();
    }

    private void refViews() {
        toolbar = findViewById(R.id.dispo_order_good_toolbar);
        mark = findViewById(R.id.dispo_order_good_mark);
        count = findViewById(R.id.dispo_order_good_count);
        packaging = findViewById(R.id.dispo_order_good_packaging);
        description = findViewById(R.id.dispo_order_good_description);
        weight = findViewById(R.id.dispo_order_good_weight);
        volume = findViewById(R.id.dispo_order_good_volume);
        loadmeters = findViewById(R.id.dispo_order_good_loadmeters);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private void fillValues() {
        setMark(dispoOrderGood.getMark());
        setCount(dispoOrderGood.getCount());
        setPackaging(dispoOrderGood.getPackaging());
        setDescription(dispoOrderGood.getDescription());
        setWeight(dispoOrderGood.getWeight());
        setVolume(dispoOrderGood.getVolume());
        setLoadmeters(dispoOrderGood.getLoadMeters());
    }

    private DispoGoodModel getDispoOrderGood() {
        return new DispoGoodTable(this).get(getDispoOrderGoodFromIntent());
    }

    private long getDispoOrderGoodFromIntent() {
        return getIntent().getLongExtra(INTENT_DISPO_ORDER_GOOD_ID, 0);
    }

    private void setMark(String mark) {
        this.mark.setText(mark);
    }

    /**
     * Floats are shown through String.valueOf, so a count of 3 appears as "3.0" and 12.5 as
     * "12.5".
     */
    private void setCount(float count) {
        try {
            this.count.setText(String.valueOf(count));
        } catch (NullPointerException e) {
            this.count.setText("");
        }
    }

    private void setPackaging(String packaging) {
        this.packaging.setText(packaging);
    }

    private void setDescription(String description) {
        this.description.setText(description);
    }

    private void setWeight(float weight) {
        try {
            this.weight.setText(String.valueOf(weight));
        } catch (NullPointerException e) {
            this.weight.setText("");
        }
    }

    private void setVolume(float volume) {
        try {
            this.volume.setText(String.valueOf(volume));
        } catch (NullPointerException e) {
            this.volume.setText("");
        }
    }

    private void setLoadmeters(float loadmeters) {
        try {
            this.loadmeters.setText(String.valueOf(loadmeters));
        } catch (NullPointerException e) {
            this.loadmeters.setText("");
        }
    }
}
