/*
 * Hands a destination to the Navigon app through a custom intent action rather than a package
 * name. The static methods check whether any activity answers that action and start it with no
 * data. The instance keeps the Context given at construction and adds a free-text address, built
 * from the four parts, as an extra.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Navigon {

	public static final String APPNAME = "Navigon";

	private static final String NAVIGON_ACTION = "android.intent.action.navigon.START_PUBLIC";
	private static final String NAVIGON_KEY_ADRESS = "free_text_address";
	
	private final Context context;
	
	public Navigon(Context context){
		this.context = context;
	}
	
	// checkt, ob die Navigon app installiert ist
	public static boolean isNavigonInstalled(Context context) {
		PackageManager pm = context.getPackageManager();

		// Any installed activity that declares the action counts, and an empty result list means
		// none does.
		return !pm.queryIntentActivities(new Intent(Navigon.NAVIGON_ACTION), PackageManager.GET_ACTIVITIES).isEmpty();
	}
	
	// Starts app without arguments
	public static void startNavigon(Context context) throws ActivityNotFoundException {
		context.startActivity(new Intent(Navigon.NAVIGON_ACTION));
	}
	
	public void startNavigonWithAddress(String street, String zip, String place, String country) throws ActivityNotFoundException {
		Intent intent = getNavigonIntent();
		intent.putExtra(NAVIGON_KEY_ADRESS, getAddress(street, zip, place, country));

		this.context.startActivity(intent);
	}

	private Intent getNavigonIntent() {
		Intent intent = new Intent(NAVIGON_ACTION);
		return intent;
	}

	/**
	 * Joins only the non-empty parts with separators, e.g. "Main 1", "8000", "Zurich", "CH" gives
	 * "Main 1, 8000 Zurich, CH"; a null part throws NullPointerException.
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
