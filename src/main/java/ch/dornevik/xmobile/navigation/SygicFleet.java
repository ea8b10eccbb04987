/*
 * Launches the Sygic fleet app in the same way as the other Sygic helpers: a plain launch intent,
 * or a VIEW intent carrying a pipe-separated destination URI. The URIs keep the com.sygic.aura
 * scheme, while setPackage restricts each intent to the fleet package, so only that app is asked
 * to handle them. An empty street is replaced with a dot before the address is built.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SygicFleet {

	public static final String APPNAME = "SygicFleet";

	private static final String URI_ADDRESS_KEY = "com.sygic.aura://address";
	private static final String URI_COORDINATE_KEY = "com.sygic.aura://coordinate";

	private static final String PACKAGE_NAME = "com.sygic.fleet";
	
	public static boolean isSygicInstalled(Context context)
	{
		try {
			context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public static void startSygic(Context context) throws ActivityNotFoundException
	{
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
		if(launchIntent == null) {
			// The exception message is the package name, and the same path covers an installed app
			// without a launcher activity.
			throw new ActivityNotFoundException(PACKAGE_NAME);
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
		// The substitution keeps the street slot of the URI non-empty; zip, place and country get
		// no such filling.
		if(street.isEmpty()) {
			street = ".";
		}
		
		Intent intent = getSygicIntent();
		intent.setData(Uri.parse(URI_ADDRESS_KEY + getAddress(street, zip, place, country)));

		context.startActivity(intent);
	}

	private static Intent getSygicIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PACKAGE_NAME);
		
		return intent;
	}

	private static String getAddress(String street, String zip, String place, String country) {
		
		// An empty country, or "ch" in any case, becomes CHE; codes outside the ten listed stay as
		// given, e.g. "pl" remains "pl".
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
		
		return "|" + country + "|" + place + "|" + zip + "|" + Navigation.getStreetOfStreetWithNr(street) + "|" + Navigation.getNrOfStreet(street) + "|drive";
	}
}
