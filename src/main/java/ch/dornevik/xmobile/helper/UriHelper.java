/*
 * Turns a file Uri into the Uri returned by DornevikFileProvider.getUriForFile for a fixed
 * authority string, building the File from the Uri's path alone.
 */
package ch.dornevik.xmobile.helper;

import android.content.Context;
import android.net.Uri;

import ch.dornevik.xmobile.transfer.DornevikFileProvider;

import java.io.File;

public class UriHelper {

	public static Uri getIntentUri(Context context, Uri uri)
	{
		return getContentUri(context,uri);
	}

	private static Uri getContentUri(Context context, Uri uri)
	{
		return DornevikFileProvider.getUriForFile(context, "ch.dornevik.xmobile.xmatikfileprovider", new File(uri.getPath()));
	}
}
