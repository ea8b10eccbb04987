/*
 * Starts Google Maps navigation in two ways. An address goes as a google.navigation query through
 * an intent bound to the Maps package. Coordinates go as a maps/dir web URL addressed to the Maps
 * activity class. The constructor reads the last GPS location once, and the single-destination
 * coordinate route uses it as origin. A list of points becomes origin, waypoints and destination
 * instead.
 */
package ch.dornevik.xmobile.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.navigation.basic.GeoPoint;
import ch.dornevik.xmobile.navigation.basic.Travelmode;
import ch.dornevik.xmobile.transfer.Transfer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class GoogleNavigation {
	private final Context context;
	private final static String PACKAGE_NAME = "com.google.android.apps.maps"; 
	private final static String URI_KEY = "google.navigation:q="; 
	/**
	 * Holds the same text as the case label that Navigation.startNavigation matches against the
	 * navigation-app setting.
	 */
	public final static String APPNAME = "Google Maps"; 
	private double originLat;
	private double originLng;
	
	public GoogleNavigation(Context context) {
		this.context = context;
		// The origin is read only here, so an instance does not see a later GPS fix; create a new
		// instance to pick one up.
		setOriginCoordinate();
	}
	
	public void startGoogleNavigation() 
	{
		Intent intent = getGoogleNavigationIntent();
		context.startActivity(intent);
	}
	
	public boolean isGoogleNavigationInstalled() {
		try
		{
			// Looks up the package by name only. NameNotFoundException means the package is
			// absent, and the method returns false.
			context.getPackageManager().getApplicationInfo(PACKAGE_NAME, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;	
		}
		
	}
	
	public void startGoogleNavigationWithAddress(String street, String zip, String city, String countrycode) throws android.content.ActivityNotFoundException
	{
		Intent intent = getGoogleNavigationIntent();
		// The address is joined first, then encoded. For example, "Main St 1", "8000", "Bern",
		// "CH" becomes "Main St 1, 8000 Bern, CH" before encoding.
		intent.setData(Uri.parse(URI_KEY +  Uri.encode(getAddress(street, zip, city, countrycode))));
		context.startActivity(intent);
	}
	
	/**
	 * On any failure, such as no last location, the error is logged and the origin stays 0,0,
	 * which the route below leaves out.
	 */
	private void setOriginCoordinate() {
		try {
			Location location = Transfer.getInstance().getLastGPSLocation();
			originLat = location.getLatitude();
			originLng = location.getLongitude();
		} catch (Exception error) {
			XLog.e(context, LogType.GPS, error.getMessage());
		}
	}

	/**
	 * Coordinates get six decimals, e.g. 47.3769 becomes "47.376900". Without a GPS fix no origin
	 * is sent, so Maps starts from the device's own location.
	 */
	public void startGoogleNavigationWithGeoPoint(double lat, double lon)
	{
		DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
		String destination = "&destination=" + df.format(lat) + "," + df.format(lon);
		// The origin is dropped only when both values are exactly 0, which is the state
		// setOriginCoordinate leaves after a failure.
		String origin = (originLat == 0 && originLng == 0) ? "" : "&origin=" + df.format(originLat) + "," + df.format(originLng);

		String googleNavigationUrl = "https://www.google.com/maps/dir/?api=1&travelmode=driving" + origin + destination;
		Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(googleNavigationUrl));
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; otherwise
		// startActivity throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Names the Maps activity explicitly, so the call throws ActivityNotFoundException when
		// Maps is not installed.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		context.startActivity(intent);

	}
	
	private Intent getGoogleNavigationIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(PACKAGE_NAME);
		return intent;
	}
	
	/**
	 * Skips empty parts together with their separator, but a leading ", " stays when the street is
	 * empty: "", "8000", "Bern", "" gives ", 8000 Bern". A null part throws NullPointerException
	 * at isEmpty.
	 */
	private String getAddress(String street, String zip, String city, String countrycode) {
		String strStreet = street.isEmpty() ? "" : street;
		String strZip = zip.isEmpty() ? "" : ", " + zip;
        String strCity = city.isEmpty() ? "" : " " + city;
		String strCountryCode = countrycode.isEmpty() ? "" : ", " + countrycode;
		return  "" + strStreet + strZip + strCity +strCountryCode;
	}

	public void startGoogleNavigationWithGeoPoint(ArrayList<GeoPoint> geoPoints) {
		// One point goes to the single-destination route with the GPS origin. Any other count,
		// including zero, goes to the list route, which starts nothing below two points.
		if (geoPoints.size() == 1) {
			startGoogleNavigationWithGeoPoint(geoPoints.get(0).getLat(), geoPoints.get(0).getLon());
		} else {
			startGoogleNavigationWithGeoPoint(geoPoints, Travelmode.UNKNOWN);
		}
	}

	public void startGoogleNavigationWithGeoPoint(ArrayList<GeoPoint> geoPoints, Travelmode travelmode)
	{
		DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));

		// With fewer than two points nothing is started and no error is raised.
		if (geoPoints.size() >= 2) {

			String origin = "&origin=" + df.format(geoPoints.get(0).getLat()) + "," + df.format(geoPoints.get(0).getLon());
			String destination = "&destination=" + df.format(geoPoints.get(geoPoints.size()-1).getLat()) + "," + df.format(geoPoints.get(geoPoints.size()-1).getLon());

			StringBuilder stopovers = new StringBuilder();

			// Only interior points become waypoints. They are appended with plain double
			// formatting rather than the six-decimal pattern, so 47.1 stays "47.1".
			for (int i = 1; i < geoPoints.size()-1; i++) {
				// The emptiness check puts the encoded '|' separator (%7C) only between entries.
				// For example, three interior points give "a,b%7Cc,d%7Ce,f".
				stopovers.append(stopovers.toString().equals("") ? "" : "%7C" ).append(geoPoints.get(i).getLat()).append(",").append(geoPoints.get(i).getLon());
			}

			// With exactly two points, "&waypoints=" is still added, with an empty value.
			stopovers.insert(0, "&waypoints=");

			// travelmode.toString() is inserted as it is, without encoding.
			String googleNavigationUrl = "https://www.google.com/maps/dir/?api=1&travelmode=" + travelmode.toString() + origin  + destination + stopovers;
			Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(googleNavigationUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			context.startActivity(intent);
		}
	}
	
}
