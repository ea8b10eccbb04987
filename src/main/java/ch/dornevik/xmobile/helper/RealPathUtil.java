/*
 * Maps a Uri to a file path by checking, in order, for a file scheme, a DocumentsContract document
 * Uri and a content scheme. It returns null when none of these applies. External storage document
 * ids are joined to the external storage directory, and media document ids are turned into
 * MediaStore content Uris. Other content Uris, and those media Uris, are passed to getDataColumn,
 * which reads the _data column through the content resolver.
 */
package ch.dornevik.xmobile.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a file or content Uri to a file system path. Returns null when the provider does not
 * expose one.
 */
public class RealPathUtil {

    /**
     * The uri must not be null, because getScheme is called on it first.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // This check comes before the content scheme check because document Uris also use the
        // content scheme and need their id split first.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:Download/a.pdf" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is resolved; other volumes return null. An id
                    // without a colon has no split[1], so indexing it throws
                    // ArrayIndexOutOfBoundsException.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    // For "image:42", 42 is appended to the images content Uri. If the part after
                    // the colon is not a number, parseLong throws NumberFormatException.
                    return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
                default:
                    // Other document providers are queried with the Uri as given.
                    return getDataColumn(context, uri);
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        }

        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor, an empty result or a missing column all fall through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // Providers without a _data column throw here; such a Uri has no path.
        }
        return null;
    }
}
