package ch.dornevik.xmobile.transfer;

/**
 * FileProvider is a special subclass of {@link android.content.ContentProvider} that facilitates secure sharing
 * of files associated with an app by creating a content:// Uri for a file instead of a file:/// Uri.
 * <p>
 * <p>
 * A content URI allows you to grant read and write access using temporary access permissions.
 * When you create an {@link android.content.Intent} containing a content URI, in order to send it to a client app,
 * you can also call Intent.setFlags to add permissions. These permissions are available to the
 * client app that receives the Intent, and remain available until you return from the component
 * that you called to get the Intent. The client app can also pass the Intent to another component,
 * which can pass it on again, all with the same permissions.
 * </p>
 * <p>
 * Permissions are temporarily granted and do not need to be given in the manifest.
 * </p>
 */

public class FileProvider extends androidx.core.content.FileProvider {}
