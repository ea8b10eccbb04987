/*
 * Starts the Sygic truck app with no destination, with coordinates or with an address. It follows
 * the same URI scheme as the car and fleet variants but binds each VIEW intent to the truck
 * package through setPackage. No destination method checks installation first, so a missing app
 * surfaces as ActivityNotFoundException from startActivity; callers can test beforehand with
 * isSygicInstalled.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SygicTruck {

	public static final String APPNAME = "SygicTruck";

	private static final String URI_KEY = "com.sygic.aura://address";
	private static final String URI_COORDINATE_KEY = "com.sygic.aura://coordinate";

	private static final String PACKAGE_NAME = "com.sygic.truck";
	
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
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
		if(intent == null) {
			throw new ActivityNotFoundException("No launch intent for " + PACKAGE_NAME);
		}
		context.startActivity(intent);
	}
	
	
	public static void startSygicWithCoordinates(Context context, double latitude, double longitude) throws ActivityNotFoundException
	{
		Intent intent = getSygicIntent();
		// Coordinates are written longitude before latitude through Double.toString, e.g.
		// "|8.54|47.37|drive"; values smaller than 0.001 in magnitude would appear in E notation.
		intent.setData(Uri.parse(URI_COORDINATE_KEY + "|" + longitude + "|" + latitude + "|drive"));

		context.startActivity(intent);
	}
	
	public static void startSygicWithAddress(Context context, String street, String zip, String place, String country) throws ActivityNotFoundException
	{
		// A dot stands in for an empty street, so a destination with only place and zip still
		// yields a street field; a null street throws here.
		if(street.isEmpty()) {
			street = ".";
		}
		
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
		
		// E.g. "de", "80331", "Munich" gives "|DEU|Munich|80331|" followed by the street name, the
		// house number and "|drive".
		return "|" + country + "|" + place + "|" + zip + "|" + Navigation.getStreetOfStreetWithNr(street) + "|" + Navigation.getNrOfStreet(street) + "|drive";
	}

}
