/*
 * Drives LogsActivity under Robolectric against its own database: it writes log rows through XLog,
 * opens the screen and then checks how many of its own rows the list shows after each step. The
 * single test goes in a fixed order: search text, a row added while the screen is open, a type
 * filter chosen in the filter dialog, rows added after filtering, and clearing. Each check goes
 * through rows(), which polls until the count matches, because the list may fill after a delay and
 * service threads from other tests can add rows of their own.
 */
package ch.dornevik.xmobile.activities.monitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;

@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    /**
     * Every message this test writes. rows() counts only list rows whose message is in this list,
     * so rows written elsewhere never change the expected counts.
     */
    private static final List<String> MESSAGES = List.of("Dienst gestartet", "Kein GPS-Signal", "Verbindung unterbrochen",
            "Paket empfangen", "nicht im Filter", "im Filter");
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    @Test
    public void listsTheLogRowsWithSearchFilterLiveRowsAndClear() {
        // Starts from an empty log so that the first expected count of 3 holds.
        XLog.delete(app);
        XLog.i(app, LogType.GENERAL, "Dienst gestartet");
        XLog.w(app, LogType.GPS, "Kein GPS-Signal");
        XLog.e(app, LogType.SOCKET, "Verbindung unterbrochen");

        ActivityController<LogsActivity> controller = Robolectric.buildActivity(LogsActivity.class).setup();
        LogsActivity logs = controller.get();
        ListView list = logs.findViewById(R.id.logs_list);
        rows(list, 3);

        EditText search = logs.findViewById(R.id.logs_list_search);
        // Only "Kein GPS-Signal" contains the search text. The expected count of 1 shows that the
        // match ignores case. Emptying the field afterwards brings all three rows back.
        search.setText("signal");
        rows(list, 1);
        search.setText("");
        rows(list, 3);

        // Written while the screen is open. The count rising to 4 shows that the list picks up new
        // rows without being reopened.
        XLog.i(app, LogType.SOCKET, "Paket empfangen");
        rows(list, 4);

        shadowOf(logs).clickMenuItem(R.id.logs_optionsmenu_filter);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_list);
        // Checks the SOCKET entry, relying on the dialog list having one row per LogType in
        // ordinal order. The adapter's last item is a footer, and clicking its view applies the
        // choice. That leaves 2 rows: the two SOCKET messages.
        choices.setItemChecked(LogType.SOCKET.ordinal(), true);
        ListAdapter withFooter = choices.getAdapter();
        withFooter.getView(withFooter.getCount() - 1, null, choices).performClick();
        rows(list, 2);
        // Only the SOCKET row of these two passes the filter, so the count goes from 2 to 3, not
        // 4.
        XLog.i(app, LogType.GENERAL, "nicht im Filter");
        XLog.i(app, LogType.SOCKET, "im Filter");
        rows(list, 3);

        // Clearing removes every row this test wrote, so the count drops to 0.
        shadowOf(logs).clickMenuItem(R.id.logs_optionsmenu_clear);
        rows(list, 0);
        controller.pause().stop().destroy();
    }

    /** Waits until the list shows the given number of this test's rows; the service threads of other tests may add theirs. */
    private static void rows(ListView list, int count) {
        StandIns.waitFor(count + " rows", 10, () -> {
            int mine = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The cast assumes every adapter item is a LogModel. Rows are matched on their
                // message only.
                if (MESSAGES.contains(((LogModel) list.getAdapter().getItem(i)).getMessage())) mine++;
            }
            return mine == count;
        });
    }
}
