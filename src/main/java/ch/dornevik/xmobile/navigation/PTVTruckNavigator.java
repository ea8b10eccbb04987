/*
 * Starts a PTV truck navigation app, which may be installed under either of two package names, and
 * throws ActivityNotFoundException when neither is present. Each public start method first
 * resolves the package through getPackageName. It then hands off to one of three private
 * overloads: a plain launch intent, the in-app PTVNavigation activity that receives the address
 * fields as extras, or a geo VIEW intent bound to the found package.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import ch.dornevik.xmobile.navigation.ptv.PTVNavigation;

public class PTVTruckNavigator {

	public static final String APPNAME = "PTVTruck";
	

	private static final String URI_KEY = "geo:0,0?q=";

	private static final String PACKAGE_NAME = "com.ptvag.navigation.app";

	private static final String PACKAGE_NAME_NEUE_VERSION = "com.mobileobjects.navigation.app";
	
	/**
	 * Everything here is static, so no instances are created.
	 */
	private PTVTruckNavigator() {
		
	}
	
	/**
	 * @return null, if app is not installed otherwise return package name
	 */
	public static String getPackageName(Context context) {
		PackageManager pm = context.getPackageManager();

		// The older package name is tried first, and the newer one only if that lookup throws, so
		// with both installed the older one wins.
		try {
			PackageInfo pInfo = pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);

			return pInfo.packageName;
			
		} catch (PackageManager.NameNotFoundException e) {
			try {
				PackageInfo pInfo = pm.getPackageInfo(PACKAGE_NAME_NEUE_VERSION, PackageManager.GET_ACTIVITIES);

				return pInfo.packageName;
			} catch (PackageManager.NameNotFoundException e1) {
				return null;
			}
		}
	}

	public static boolean isPTVInstalled(Context context) {
		return getPackageName(context) != null;
	}

	/**
	 * Does nothing when no package is found, unlike the address and coordinate variants, which
	 * throw.
	 */
	public static void startPTVTruckNavigator(Context context) {
		String packageName = getPackageName(context);

		if(packageName != null) {
			startPTVTruckNavigator(context, packageName);
		}
	}
	
	/**
	 * The package check only gates the call; the address itself goes to PTVNavigation inside this
	 * app, not straight to the navigator.
	 */
	public static void startPTVTruckNavigatorWithAddress(Context context, String street, String zip, String city, String country) throws ActivityNotFoundException {
		if(getPackageName(context) != null) {
			startPTVTruckNavigator(context, street, zip, city, country);
		} else {
			throw new ActivityNotFoundException();
		}
	}
	
	
	public static void startPTVTruckNavigatorWithCoordinates(Context context, double latitude, double longitude) throws ActivityNotFoundException {
		String packageName = getPackageName(context);
	
		if(packageName != null) {
			startPTVTruckNavigator(context, packageName, latitude, longitude);
		} else {
			throw new ActivityNotFoundException();
		}
	}
	
	/**
	 * starts App without arguments
	 * @param context
	 * @throws ActivityNotFoundException
	 */
	private static void startPTVTruckNavigator(Context context, String packageName) throws ActivityNotFoundException {
		PackageManager pm = context.getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(packageName);
		
		// getLaunchIntentForPackage returns null when the package has no launcher activity, so an
		// installed app can still end up here.
		if(i == null) {
			throw new ActivityNotFoundException();
		}
		
		context.startActivity(i);
	}
	
	private static void startPTVTruckNavigator(Context context, String street, String zip, String city, String country) {
		Intent intent = new Intent(context, PTVNavigation.class);
		intent.putExtra("street", Navigation.getStreetOfStreetWithNr(street));
		intent.putExtra("streetNr", Navigation.getNrOfStreet(street));
		intent.putExtra("zip", zip);
		intent.putExtra("city", city);
		intent.putExtra("country", country);
		
		context.startActivity(intent);
	}

	private static void startPTVTruckNavigator(Context context, String packageName, double latitude, double longitude) {
		// Longitude comes before latitude, e.g. latitude 47.37 and longitude 8.54 give
		// "geo:0,0?q=8.54,47.37".
		String uri = URI_KEY + longitude + "," + latitude;

		// call intent-filter that has been set by package name
		Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		navigationIntent.setPackage(packageName);
		navigationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// NEW_TASK lets the start succeed from a Context that is not an Activity, and
		// REORDER_TO_FRONT brings an already running instance forward.
		navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(navigationIntent);
	}

}
