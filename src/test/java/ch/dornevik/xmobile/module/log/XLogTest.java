/*
 * Writes one error through XLog.e and reads the log table back, expecting exactly one row that
 * carries the same message. The count of one holds only while the table had no rows before the
 * call; the first LogType is used because the type is not checked.
 */
package ch.dornevik.xmobile.module.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ch.dornevik.xmobile.StandIns;
import ch.dornevik.xmobile.databasehandler.LogTable;
import ch.dornevik.xmobile.databasehandler.model.LogModel;
import ch.dornevik.xmobile.module.log.enums.LogType;

@RunWith(RobolectricTestRunner.class)
public class XLogTest {

    @Rule
    public final TestRule database = StandIns.ownDatabase();

    @Test
    public void errorIsStoredAndReadBackFromLogTable() {
        Context context = RuntimeEnvironment.getApplication();

        XLog.e(context, LogType.values()[0], "Verbindung verloren");

        List<LogModel> rows = new LogTable(context).getAll();
        assertEquals(1, rows.size());
        assertEquals("Verbindung verloren", rows.get(0).getMessage());
    }
}
