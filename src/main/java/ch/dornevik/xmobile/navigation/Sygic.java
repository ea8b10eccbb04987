/*
 * Launches the Sygic app, either plainly through its launch intent or with a destination encoded
 * as a pipe-separated com.sygic.aura URI in a VIEW intent bound to the Sygic package. Installation
 * is tested by a package lookup. The destination methods do not check it themselves and rely on
 * startActivity throwing ActivityNotFoundException when nothing handles the intent.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Sygic {

	public static final String APPNAME = "Sygic";

	private static final String URI_KEY = "com.sygic.aura://address";
	private static final String URI_COORDINATE_KEY = "com.sygic.aura://coordinate";

	private static final String PACKAGE_NAME = "com.sygic.aura";
	
	public static boolean isSygicInstalled(Context context)
	{
		PackageManager pm = context.getPackageManager();

		try {
			pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static void startSygic(Context context)
	{
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(PACKAGE_NAME);
		if (launchIntent == null) {
			throw new ActivityNotFoundException(APPNAME + " is not installed");
		}
		context.startActivity(launchIntent);
	}
	
	
	public static void startSygicWithCoordinates(Context context, double latitude, double longitude) throws ActivityNotFoundException
	{
		Intent intent = getSygicIntent();
		intent.setData(Uri.parse(URI_COORDINATE_KEY + "|" + longitude + "|" + latitude + "|drive"));

		context.startActivity(intent);
	}
	
	public static void startSygicWithAddress(Context context, String street, String zip, String place, String country) throws ActivityNotFoundException
	{
		Intent intent = getSygicIntent();
		intent.setData(Uri.parse(URI_KEY + getAddress(street, zip, place, country)));

		context.startActivity(intent);
	}

	private static Intent getSygicIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PACKAGE_NAME);
		
		return intent;
	}

	private static String getAddress(String street, String zip, String place, String country) {
		
		// Two-letter codes for ten countries become three-letter codes, ignoring case; an empty
		// country defaults to CHE, and any other value passes through unchanged.
		if(country.isEmpty() || country.equalsIgnoreCase("ch")) {
			country = "CHE";
		} else if(country.equalsIgnoreCase("de")) {
			country = "DEU";
		} else if(country.equalsIgnoreCase("at")) {
			country = "AUT";
		} else if(country.equalsIgnoreCase("it")) {
			country = "ITA";
		} else if(country.equalsIgnoreCase("fr")) {
			country = "FRA";
		} else if(country.equalsIgnoreCase("li")) {
			country = "LIE";
		} else if(country.equalsIgnoreCase("lu")) {
			country = "LUX";
		} else if(country.equalsIgnoreCase("be")) {
			country = "BEL";
		} else if(country.equalsIgnoreCase("nl")) {
			country = "NLD";
		} else if(country.equalsIgnoreCase("cz")) {
			country = "CZE";
		}
		
		// Field order is country, place, zip, street name, house number; the last two are both
		// derived from street by the Navigation helpers. E.g. "ch", "Zurich", "8000" yields
		// "|CHE|Zurich|8000|" followed by those two fields and "|drive".
		return "|" + country + "|" + place + "|" + zip + "|" + Navigation.getStreetOfStreetWithNr(street) + "|" + Navigation.getNrOfStreet(street) + "|drive";
	}

}
