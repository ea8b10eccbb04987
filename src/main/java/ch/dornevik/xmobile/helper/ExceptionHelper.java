package ch.dornevik.xmobile.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper {

    /**
     * The full stack trace as printStackTrace writes it, causes included.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }
}
