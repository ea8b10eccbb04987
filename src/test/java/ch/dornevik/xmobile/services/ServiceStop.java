package ch.dornevik.xmobile.services;

import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

import ch.dornevik.xmobile.databasehandler.DatabaseHelper;
import ch.dornevik.xmobile.threads.observer.ObserverThread;

/**
 * Ends a test so that nothing of it reaches the next test of the same JVM: destroys its service (may be null) and
 * waits for the socket and observer threads (a handler still running would close the next test's link, since its
 * closeSocket stops every handler; the observer sleeps 15 s), then lets the next test open its own database (the app
 * keeps one connection per process).
 */
public final class ServiceStop {

    private ServiceStop() {}

    public static void stop(ServiceController<XmobileService> service) throws Exception {
        if (service != null) {
            XmobileService running = service.get();
            service.destroy();
            if (running.getSocketThread() != null) {
                running.getSocketThread().getThread().join(10000);
            }
            ObserverThread observer = running.observerThread;
            if (observer != null) {
                observer.getThread().interrupt();
                observer.getThread().join(10000);
            }
        }
        Field instance = DatabaseHelper.class.getDeclaredField("databaseHelper");
        instance.setAccessible(true);
        DatabaseHelper open = (DatabaseHelper) instance.get(null);
        if (open != null) {
            open.close();
        }
        instance.set(null, null);
    }
}
