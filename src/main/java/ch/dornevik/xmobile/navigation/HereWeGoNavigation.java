/*
 * Launches the com.alk.copilot.truck.gps package on an address through a google.navigation:q= URI
 * in an ACTION_VIEW intent bound to that package. isHereWeGoInstalled resolves the same intent to
 * check whether any activity of the package accepts it.
 */
package ch.dornevik.xmobile.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class HereWeGoNavigation {
	private final Context context;
	private final static String PACKAGE_NAME = "com.alk.copilot.truck.gps"; 
	private final static String URI_KEY = "google.navigation:q="; 
	
	public HereWeGoNavigation(Context context) {
		this.context = context;
	}
	
	public boolean isHereWeGoInstalled() {
		PackageManager packageManager = context.getPackageManager();
		// Resolves the package-bound intent without data. The result is true when at least one
		// default activity matches.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(getHereWeGoIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		return (activities.size() > 0);
	}
	
	public void startHereWeGoWithAddress(String street, String zip, String city, String countryCode) throws android.content.ActivityNotFoundException {
		Intent intent = getHereWeGoIntent();
		// Joins the parts, then encodes the whole string. For example, "Main St 1", "8000",
		// "Bern", "CH" is sent as an encoded "Main St 1, 8000 Bern, CH". This throws
		// ActivityNotFoundException when the package is missing.
		intent.setData(Uri.parse(URI_KEY +  Uri.encode(getAddress(street, zip, city, countryCode))));
		context.startActivity(intent);
	}
	
	private Intent getHereWeGoIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PACKAGE_NAME);
		return intent;
	}
	
	/**
	 * Empty parts are left out together with their separator, but an empty street leaves a leading
	 * ", ". A null part throws NullPointerException at isEmpty.
	 */
	private String getAddress(String street, String zip, String city, String countrycode) {
		String strStreet = street.isEmpty() ? "" : street;
		String strZip = zip.isEmpty() ? "" : ", " + zip;
        String strCity = city.isEmpty() ? "" : " " + city;
		String strCountryCode = countrycode.isEmpty() ? "" : ", " + countrycode;
		return  "" + strStreet + strZip + strCity +strCountryCode;						
	}

}
