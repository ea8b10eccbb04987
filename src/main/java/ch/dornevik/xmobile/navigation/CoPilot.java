/*
 * Launches the com.alk.copilot app on a street address through an ACTION_VIEW intent bound to that
 * package. isCoPilotInstalled resolves the same package-bound intent, so callers can check before
 * starting.
 */
package ch.dornevik.xmobile.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class CoPilot {
	private final Context context;
	private final static String PACKAGE_NAME = "com.alk.copilot"; 
	
	public CoPilot(Context context) {
		this.context = context;
	}
	
	public boolean isCoPilotInstalled() {
		PackageManager packageManager = context.getPackageManager();
		// Uses the same intent as the start method, but without data. The result is true when at
		// least one default activity of the package handles it.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(getCoPilotIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		return (activities.size() > 0);
	}
	
	public void startCoPilotWithAddress(String street, String zip, String city, String countryCode) throws android.content.ActivityNotFoundException {
		Intent intent = getCoPilotIntent();
		// Each part is percent-encoded with Uri.encode, so spaces, commas or umlauts cannot break
		// the query. The country code goes into the state parameter.
		intent.setData(Uri.parse("http://www.copilotlive.com/copilot/android?type=LOCATION&action=GOTO&address=" + Uri.encode(street) + "&zip=" + Uri.encode(zip) + "&city=" + Uri.encode(city) + "&state=" + Uri.encode(countryCode)));
		// Throws ActivityNotFoundException when the package has no matching activity. The method
		// declares this for callers to handle.
		context.startActivity(intent);
	}
	
	private Intent getCoPilotIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PACKAGE_NAME);
		return intent;
	}

}
