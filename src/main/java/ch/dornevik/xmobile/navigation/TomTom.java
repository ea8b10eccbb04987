/*
 * Opens TomTom either plainly through its launch intent or with an address, which is sent as a
 * URL-encoded google.navigation query in a VIEW intent limited to the TomTom package. The install
 * check and plain launch are static, while the address route needs an instance holding the Context
 * given at construction.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;


public class TomTom {

	public static final String APPNAME = "Tom Tom";
	
	private static final String PACKAGE_NAME = "com.tomtom.gplay.navapp";
	private static final String URI_KEY = "google.navigation:q=";
	
	private final Context context;
	
	public TomTom(Context context){
		this.context = context;
	}
	
	// checkt, ob die TomTom app installiert ist
	public static boolean isTomTomInstalled(Context context) {
		PackageManager pm = context.getPackageManager();

		try {
			pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	public void startTomTomNavigationWithAddress(String street, String zip, String place, String country) throws ActivityNotFoundException {
		Intent intent = getTomTomNavigationIntent();
		
		// Uri.parse does not encode, so the address text is encoded before it is appended.
		intent.setData(Uri.parse(URI_KEY + Uri.encode(getAddress(street, zip, place, country))));

		this.context.startActivity(intent);
	}
	
	// Starts app without arguments
	public static void startTomTom(Context context) throws ActivityNotFoundException {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(PACKAGE_NAME);
		if (launchIntent == null) {
			// Reached both when the app is missing and when it has no launcher activity, since
			// either way no launch intent exists.
			throw new ActivityNotFoundException(APPNAME + " is not installed");
		}
		context.startActivity(launchIntent);
	}
	

	private static Intent getTomTomNavigationIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(TomTom.PACKAGE_NAME);
		
		return intent;
	}
	
	/**
	 * Builds the same text as the Navigon helper, e.g. "Main 1, 8000 Zurich, CH", which the caller
	 * then encodes to "Main%201%2C%208000%20Zurich%2C%20CH".
	 */
	private String getAddress(String street, String zip, String place, String country) {
		StringBuilder builder = new StringBuilder("");

		builder.append(street.isEmpty() ? "" : street);
		builder.append(zip.isEmpty() ? "" : ", " + zip);
		builder.append(place.isEmpty() ? "" : " " + place);
		builder.append(country.isEmpty() ? "" : ", " + country);

		return builder.toString();
	}

}
