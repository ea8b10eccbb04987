package ch.dornevik.xmobile.remotedownload;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper which keeps track of whether EOF has been reached.
 * Read calls made after this point return -1 immediately without touching the inner stream.
 */
public final class DoneHandlerInputStream extends FilterInputStream {
    private static final String TAG = "DoneHandlerInputStream";
    private boolean done;

    public DoneHandlerInputStream(InputStream input) {
        super(input);
        Log.w(TAG, "Creating Gingerbread safe buffer");
    }


    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (!done) {
            int read;
            try {
                read = super.read(buffer, offset, length);
            } catch (IOException e) {
                // A failing read is treated as a silent EOF
                Log.w(TAG, "Exception caught from FilterInputStream - Android 2.3.3");
                read = -1;
            }
            if (read != -1) {
                return read;
            }
        }
        done = true;
        return -1;
    }
}
