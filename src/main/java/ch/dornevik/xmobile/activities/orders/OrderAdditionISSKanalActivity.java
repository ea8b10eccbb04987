/*
 * Lets the user fill in a sewer inspection addendum for one order and stores it as a single
 * fixed-position string in the order's evaluation field. onCreate binds the checkboxes and text
 * field and loads the order by the intent's id. Only if editing is permitted does it wire the
 * exclusive-choice listeners and decode the stored string into the widgets through initValues.
 * Saving goes the other way: getStringFromFields re-encodes every widget into the same layout, the
 * order row is updated, a state package is recorded and the activity closes. initValues and
 * getStringFromFields must agree on every character position, so a change to one needs the same
 * change in the other.
 */
package ch.dornevik.xmobile.activities.orders;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTable;
import ch.dornevik.xmobile.databasehandler.StatePackageTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;

public class OrderAdditionISSKanalActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Order loaded in setOrder; every later method reads or writes through it, so it must be
     * non-null before setListeners, initValues or save run.
     */
    private OrderModel order;

    /**
     * The checkbox groups mirror the encoded string. In the three soiling grades and the six
     * cleaning intervals the listeners keep at most one box checked. The remaining ten boxes are
     * independent flags, each stored as one character.
     */
    private CheckBox
            verschmutzungsgradLeicht, verschmutzungsgradMittel, verschmutzungsgradStark,
            reinigungsempfehlung6mt, reinigungsempfehlung12mt, reinigungsempfehlung24mt, reinigungsempfehlung36mt, reinigungsempfehlung48mt, reinigungsempfehlung60mt,
            arbeitenVerstopfungBehoben,
            arbeitenBeiErneuterVerstopfungKontrolle,
            arbeitenSchaechteNochEntleeren,
            maengelAblagerung,
            maengelKalkansatz,
            maengelLeitungGebrochen,
            maengelWurzelEingewachsen,
            maengelTauchbodenFehlt,
            maengelSchachtdeckelDefekt,
            maengelSenkung;

    /**
     * Free-text defect description; it occupies everything from index 16 of the encoded string to
     * its end.
     */
    private EditText
            maengelAndere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_addition_isskanal);

        // Views must be bound before the toolbar is installed and before any listener or value is
        // applied.
        refViews();
        initToolbar();
        // Without an order there is nothing to show or save, so the activity closes immediately.
        if (!setOrder()) {
            finish();
            return;
        }

        // When editing a finished order is not allowed, the method stops here: the form stays
        // visible but is neither filled from the stored string nor given its exclusive-selection
        // listeners.
        if (!Helper.isOrderEditAfterFinishAllowed(this, this.order)) {
            Helper.showToast(this, R.string.this_order_is_completed_and_cannot_be_edited);
            return;
        }

        setListeners();
        initValues();
    }

    private void refViews() {
        this.toolbar = findViewById(R.id.order_addition_isskanal_toolbar);
        this.verschmutzungsgradLeicht = findViewById(R.id.order_addition_isskanal_verschmutzungsgrad_leicht);
        this.verschmutzungsgradMittel = findViewById(R.id.order_addition_isskanal_verschmutzungsgrad_mittel);
        this.verschmutzungsgradStark = findViewById(R.id.order_addition_isskanal_verschmutzungsgrad_stark);
        this.maengelAblagerung = findViewById(R.id.order_addition_isskanal_maengel_ablagerung);
        this.maengelKalkansatz = findViewById(R.id.order_addition_isskanal_maengel_kalkansatz);
        this.maengelLeitungGebrochen = findViewById(R.id.order_addition_isskanal_maengel_leitung_gebrochen);
        this.maengelWurzelEingewachsen = findViewById(R.id.order_addition_isskanal_maengel_wurzel_eingewachsen);
        this.maengelTauchbodenFehlt = findViewById(R.id.order_addition_isskanal_maengel_tauchbogen_fehlt);
        this.maengelSchachtdeckelDefekt = findViewById(R.id.order_addition_isskanal_maengel_schachtdeckel_defekt);
        this.maengelSenkung = findViewById(R.id.order_addition_isskanal_maengel_senkung);
        this.maengelAndere = findViewById(R.id.order_addition_isskanal_maengel_andere);

        this.reinigungsempfehlung6mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_6mt);
        this.reinigungsempfehlung12mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_12mt);
        this.reinigungsempfehlung24mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_24mt);
        this.reinigungsempfehlung36mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_36mt);
        this.reinigungsempfehlung48mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_48mt);
        this.reinigungsempfehlung60mt = findViewById(R.id.order_addition_isskanal_reinigungsempfehlung_60mt);

        this.arbeitenVerstopfungBehoben = findViewById(R.id.order_addition_isskanal_arbeiten_verstopfung_behoben);
        this.arbeitenBeiErneuterVerstopfungKontrolle = findViewById(R.id.order_addition_isskanal_arbeiten_bei_erneuter_verstopfung_kontrolle);
        this.arbeitenSchaechteNochEntleeren = findViewById(R.id.order_addition_isskanal_arbeiten_schaechte_noch_entleeren);
    }

    private void initToolbar() {
        setSupportActionBar(this.toolbar);
    }

    private long getOrderIdFromIntent() {
        // Returns 0 when the intent carries no "id" extra; that id is then looked up like any
        // other.
        return getIntent().getLongExtra("id", 0);
    }

    /**
     * @return Returns true, if the order related to the id of the intent was found.
     */
    private boolean setOrder() {
        this.order = new OrderTable(this).get(getOrderIdFromIntent());

        if (this.order == null) {
            Helper.showToast(this, R.string.order_not_found);
            return false;
        }

        return true;
    }

    /**
     * Each checkbox gets its own listener instance; the listeners hold no state and tell which box
     * was tapped from the view id.
     */
    private void setListeners() {
        this.verschmutzungsgradLeicht.setOnClickListener(new OnVerschmutzungsgradClicked());
        this.verschmutzungsgradMittel.setOnClickListener(new OnVerschmutzungsgradClicked());
        this.verschmutzungsgradStark.setOnClickListener(new OnVerschmutzungsgradClicked());

        this.reinigungsempfehlung6mt.setOnClickListener(new OnReinigungsempfehlungClicked());
        this.reinigungsempfehlung12mt.setOnClickListener(new OnReinigungsempfehlungClicked());
        this.reinigungsempfehlung24mt.setOnClickListener(new OnReinigungsempfehlungClicked());
        this.reinigungsempfehlung36mt.setOnClickListener(new OnReinigungsempfehlungClicked());
        this.reinigungsempfehlung48mt.setOnClickListener(new OnReinigungsempfehlungClicked());
        this.reinigungsempfehlung60mt.setOnClickListener(new OnReinigungsempfehlungClicked());
    }

    private void initValues() {
        // Decoding layout by character index: 0-1 prefix (not read here), 2-3 soiling grade, 4-5
        // cleaning interval, 6-15 one flag each, 16 onward free text. Each field is read only if
        // the string is long enough to contain it, so a shorter or empty string leaves the later
        // widgets untouched.
        String str = this.order.getEvaluation1344();

        // Two-digit codes 01 to 03 select leicht, mittel or stark; 00 or any other number matches
        // no case and leaves all three unchecked.
        if (str.length() > 3) {
            String substring = str.substring(2, 4);
            int verschmutzungsgradId = Integer.parseInt(substring);
            switch (verschmutzungsgradId) {
                case 1:
                    this.verschmutzungsgradLeicht.setChecked(true);
                    break;
                case 2:
                    this.verschmutzungsgradMittel.setChecked(true);
                    break;
                case 3:
                    this.verschmutzungsgradStark.setChecked(true);
                    break;
            }
        }

        // Codes 01 to 06 map in order to the 6, 12, 24, 36, 48 and 60 month boxes. Example:
        // "4202021000100000Riss" gives 02 above, checking verschmutzungsgradMittel, and 02 here,
        // checking reinigungsempfehlung12mt.
        if (str.length() > 5) {
            String substring = str.substring(4, 6);
            int reinigungsempfehlungId = Integer.parseInt(substring);
            switch (reinigungsempfehlungId) {
                case 1:
                    this.reinigungsempfehlung6mt.setChecked(true);
                    break;
                case 2:
                    this.reinigungsempfehlung12mt.setChecked(true);
                    break;
                case 3:
                    this.reinigungsempfehlung24mt.setChecked(true);
                    break;
                case 4:
                    this.reinigungsempfehlung36mt.setChecked(true);
                    break;
                case 5:
                    this.reinigungsempfehlung48mt.setChecked(true);
                    break;
                case 6:
                    this.reinigungsempfehlung60mt.setChecked(true);
                    break;
            }
        }

        // Each flag position is one character; only "1" checks the box and any other character
        // unchecks it. In the example "4202021000100000Riss", index 6 is "1"
        // (arbeitenVerstopfungBehoben) and index 10 is "1" (maengelKalkansatz), while the other
        // flags are "0".
        if (str.length() > 6) {
            String substring = str.substring(6, 7);
            this.arbeitenVerstopfungBehoben.setChecked(substring.contains("1"));
        }

        if (str.length() > 7) {
            String substring = str.substring(7, 8);
            this.arbeitenBeiErneuterVerstopfungKontrolle.setChecked(substring.contains("1"));
        }

        if (str.length() > 8) {
            String substring = str.substring(8, 9);
            this.arbeitenSchaechteNochEntleeren.setChecked(substring.contains("1"));
        }

        if (str.length() > 9) {
            String substring = str.substring(9, 10);
            this.maengelAblagerung.setChecked(substring.contains("1"));
        }

        if (str.length() > 10) {
            String substring = str.substring(10, 11);
            this.maengelKalkansatz.setChecked(substring.contains("1"));
        }

        if (str.length() > 11) {
            String substring = str.substring(11, 12);
            this.maengelLeitungGebrochen.setChecked(substring.contains("1"));
        }

        if (str.length() > 12) {
            String substring = str.substring(12, 13);
            this.maengelWurzelEingewachsen.setChecked(substring.contains("1"));
        }

        if (str.length() > 13) {
            String substring = str.substring(13, 14);
            this.maengelTauchbodenFehlt.setChecked(substring.contains("1"));
        }

        if (str.length() > 14) {
            String substring = str.substring(14, 15);
            this.maengelSchachtdeckelDefekt.setChecked(substring.contains("1"));
        }

        if (str.length() > 15) {
            String substring = str.substring(15, 16);
            this.maengelSenkung.setChecked(substring.contains("1"));
        }

        // A string of exactly 16 characters has no free text, so maengelAndere keeps the content
        // it got from the layout; in the example it receives "Riss".
        if (str.length() > 16) {
            String substring = str.substring(16);
            this.maengelAndere.setText(substring);
        }
    }

    private String getStringFromFields() {
        // Encodes the widgets into the layout initValues decodes; positions must stay in this
        // order or stored orders will be read back into the wrong boxes.
        StringBuilder str = new StringBuilder();
        // Fixed two-character prefix that initValues skips over.
        str.append("42");
        // If several boxes of a group were checked, the first in this chain wins; with none
        // checked the group is written as 00.
        if (this.verschmutzungsgradLeicht.isChecked()) {
            str.append("01");
        } else if (this.verschmutzungsgradMittel.isChecked()) {
            str.append("02");
        } else if (this.verschmutzungsgradStark.isChecked()) {
            str.append("03");
        } else str.append("00");

        if (this.reinigungsempfehlung6mt.isChecked()) {
            str.append("01");
        } else if (this.reinigungsempfehlung12mt.isChecked()) {
            str.append("02");
        } else if (this.reinigungsempfehlung24mt.isChecked()) {
            str.append("03");
        } else if (this.reinigungsempfehlung36mt.isChecked()) {
            str.append("04");
        } else if (this.reinigungsempfehlung48mt.isChecked()) {
            str.append("05");
        } else if (this.reinigungsempfehlung60mt.isChecked()) {
            str.append("06");
        } else str.append("00");

        // Ten flags follow at indices 6 to 15, written in the same order initValues reads them,
        // each as "1" or "0".
        str.append(this.arbeitenVerstopfungBehoben.isChecked() ? "1" : "0");
        str.append(this.arbeitenBeiErneuterVerstopfungKontrolle.isChecked() ? "1" : "0");
        str.append(this.arbeitenSchaechteNochEntleeren.isChecked() ? "1" : "0");
        str.append(this.maengelAblagerung.isChecked() ? "1" : "0");
        str.append(this.maengelKalkansatz.isChecked() ? "1" : "0");
        str.append(this.maengelLeitungGebrochen.isChecked() ? "1" : "0");
        str.append(this.maengelWurzelEingewachsen.isChecked() ? "1" : "0");
        str.append(this.maengelTauchbodenFehlt.isChecked() ? "1" : "0");
        str.append(this.maengelSchachtdeckelDefekt.isChecked() ? "1" : "0");
        str.append(this.maengelSenkung.isChecked() ? "1" : "0");
        // The free text is appended last with no length or delimiter, because it runs to the end
        // of the string and initValues takes everything from index 16.
        str.append(this.maengelAndere.getText().toString());

        return str.toString();
    }

    @SuppressWarnings("WeakerAccess")
    public void save() {
        // Editing permission is checked again here, since the save menu item is available even
        // when onCreate stopped before wiring the form.
        if (!Helper.isOrderEditAfterFinishAllowed(this, this.order)) {
            Helper.showToast(this, R.string.this_order_is_completed_and_cannot_be_edited);
            return;
        }
        // Replaces the whole evaluation field, so only what the widgets represent is kept.
        this.order.setEvaluation1344(getStringFromFields());

        OrderTable table = new OrderTable(this);
        table.update(this.order);

        StatePackageTable sp = new StatePackageTable(this);
        // Records a state package of type 39 for this order's number, after the row update has
        // been written.
        sp.insert(39, this.order.getNr());

        // Reached only when the permission check passed; a refused save keeps the activity open.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_addition_isskanal_optionsmenu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.order_addition_isskanal_optionsmenu_save) {
            // save may finish the activity; the item is still passed to the superclass, which
            // handles items not matched here.
            save();
        }

        return super.onOptionsItemSelected(item);
    }

    // -------- BEGIN EVENTS -------- //

    private class OnVerschmutzungsgradClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Radio-like behaviour: checking one grade clears the other two, but tapping a checked
            // box just unchecks it, so the group may end with none selected, which is encoded as
            // 00.
            switch (v.getId()) {
                case R.id.order_addition_isskanal_verschmutzungsgrad_leicht:
                    if (verschmutzungsgradLeicht.isChecked()) {
                        verschmutzungsgradMittel.setChecked(false);
                        verschmutzungsgradStark.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_verschmutzungsgrad_mittel:
                    if (verschmutzungsgradMittel.isChecked()) {
                        verschmutzungsgradLeicht.setChecked(false);
                        verschmutzungsgradStark.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_verschmutzungsgrad_stark:
                    if (verschmutzungsgradStark.isChecked()) {
                        verschmutzungsgradLeicht.setChecked(false);
                        verschmutzungsgradMittel.setChecked(false);
                    }
                    break;
            }
        }
    }

    private class OnReinigungsempfehlungClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same rule for the six cleaning intervals: a newly checked box clears the other five,
            // and unchecking leaves the group empty.
            switch (v.getId()) {
                case R.id.order_addition_isskanal_reinigungsempfehlung_6mt:
                    if(reinigungsempfehlung6mt.isChecked()) {
                        reinigungsempfehlung12mt.setChecked(false);
                        reinigungsempfehlung24mt.setChecked(false);
                        reinigungsempfehlung36mt.setChecked(false);
                        reinigungsempfehlung48mt.setChecked(false);
                        reinigungsempfehlung60mt.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_reinigungsempfehlung_12mt:
                    if(reinigungsempfehlung12mt.isChecked()) {
                        reinigungsempfehlung6mt.setChecked(false);
                        reinigungsempfehlung24mt.setChecked(false);
                        reinigungsempfehlung36mt.setChecked(false);
                        reinigungsempfehlung48mt.setChecked(false);
                        reinigungsempfehlung60mt.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_reinigungsempfehlung_24mt:
                    if(reinigungsempfehlung24mt.isChecked()) {
                        reinigungsempfehlung6mt.setChecked(false);
                        reinigungsempfehlung12mt.setChecked(false);
                        reinigungsempfehlung36mt.setChecked(false);
                        reinigungsempfehlung48mt.setChecked(false);
                        reinigungsempfehlung60mt.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_reinigungsempfehlung_36mt:
                    if(reinigungsempfehlung36mt.isChecked()) {
                        reinigungsempfehlung6mt.setChecked(false);
                        reinigungsempfehlung12mt.setChecked(false);
                        reinigungsempfehlung24mt.setChecked(false);
                        reinigungsempfehlung48mt.setChecked(false);
                        reinigungsempfehlung60mt.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_reinigungsempfehlung_48mt:
                    if(reinigungsempfehlung48mt.isChecked()) {
                        reinigungsempfehlung6mt.setChecked(false);
                        reinigungsempfehlung12mt.setChecked(false);
                        reinigungsempfehlung24mt.setChecked(false);
                        reinigungsempfehlung36mt.setChecked(false);
                        reinigungsempfehlung60mt.setChecked(false);
                    }
                    break;
                case R.id.order_addition_isskanal_reinigungsempfehlung_60mt:
                    if(reinigungsempfehlung60mt.isChecked()) {
                        reinigungsempfehlung6mt.setChecked(false);
                        reinigungsempfehlung12mt.setChecked(false);
                        reinigungsempfehlung24mt.setChecked(false);
                        reinigungsempfehlung36mt.setChecked(false);
                        reinigungsempfehlung48mt.setChecked(false);
                    }
                    break;
            }
        }
    }

    // -------- END EVENTS -------- //

}
