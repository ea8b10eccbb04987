package ch.dornevik.xmobile;

import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import ch.dornevik.stub.server.DispatchServer;
import ch.dornevik.xmobile.databasehandler.DatabaseHelper;
import ch.dornevik.xmobile.services.ServiceStop;
import ch.dornevik.xmobile.transfer.Settings;

/**
 * What the tests share: the dispatch-server stand-in on a free loopback port, with the app's settings pointed at it,
 * a wait that keeps the main looper going while the app's threads work, and a database of each test's own.
 */
public final class StandIns {

    private StandIns() {}

    /**
     * Rule for each test class that opens the app's database: the test gets a database of its own. The app keeps one
     * static DatabaseHelper, made by its first caller; the rule makes it on the main thread before the test (two of
     * the app's threads calling first would each make one and open the file twice, so that one waits on the other's
     * lock: SQLITE_BUSY), and ServiceStop forgets it after the test (a class that starts the service stops it first).
     */
    public static TestRule ownDatabase() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
                try {
                    base.evaluate();
                } finally {
                    ServiceStop.stop(null);
                }
            }
        };
    }

    /** Starts the server stand-in with the sample data of stubs/server/data and points the app's settings at it. */
    public static DispatchServer server(Context context) throws IOException {
        DispatchServer server = DispatchServer.start(0, new File("stubs/server/data"), null);
        Settings.setServerIP1(context, "127.0.0.1");
        Settings.setServerPort(context, String.valueOf(server.getPort()));
        Settings.setIMEI(context, "350000000000001");
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the server has logged a package whose line starts with the given text, and returns that line. */
    public static String received(DispatchServer server, String start, int seconds) {
        String[] line = new String[1];
        waitFor(start, seconds, () -> {
            for (String l : server.getReceived()) {
                if (l.startsWith(start)) {
                    line[0] = l;
                    return true;
                }
            }
            return false;
        });
        return line[0];
    }
}
