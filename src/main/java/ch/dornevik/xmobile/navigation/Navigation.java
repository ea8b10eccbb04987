/*
 * Picks and launches a navigation app for one destination. startNavigation copies the coordinates
 * and address into fields, then reads the navigation-app setting. A named app is started directly;
 * otherwise a fixed fallback order is tried until a start succeeds. Each start helper catches
 * ActivityNotFoundException, shows a toast and returns false, so a fallback run can show several
 * toasts. Two static helpers split a street string into its digits and its name.
 */
package ch.dornevik.xmobile.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.navigation.basic.GeoPoint;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.ArrayList;

public class Navigation {
	private final Context context;
	private String street;
	private String zip;
	private String city;
	private String countrycode;
	private double latitude;
	private double longitude;
	
	public Navigation(Context context) {
		this.context = context;
	}
	
	public boolean startNavigation(String street, String zip, String city, String countrycode)
	{
		// Passing 0 and 0 makes every helper take its address branch.
		return startNavigation(0, 0, street, zip, city, countrycode);
	}
	
	/**
	 * A list of points always goes to Google Maps, whatever app the setting names.
	 */
	public void startNavigation(ArrayList<GeoPoint> geoPoints) {
		new GoogleNavigation(context).startGoogleNavigationWithGeoPoint(geoPoints);
	}
	
	/**
	 * Longitude comes before latitude in the parameters. The helpers pass whichever value is
	 * larger as latitude: given longitude 47.37 and latitude 8.54, they call the app with (47.37,
	 * 8.54).
	 */
	public boolean startNavigation(double longitude, double latitude, String street, String zip, String city, String countrycode)
	{
		// The helpers read only these fields, so the fields must be set before the switch runs.
		this.latitude = latitude;
		this.longitude = longitude;
		this.street = street;
		this.zip = zip;
		this.city = city;
		this.countrycode = countrycode;
		
		// Case labels must match the setting text exactly. Any other value, including an unknown
		// name, falls to the default chain.
		switch (Settings.getNavigationApp(context)) {
			case "Google Maps":
				return startGoogleNavigation();

			case "PTVTruck":
				return startPTVTruckNavigation();

			case "SygicFleet":
				return startSygicFleetNavigation();

			case "SygicTruck":
				return startSygicTruckNavigation();

			case "Sygic":
				return startSygicNavigation();

			case "Navigon":
				return startNavigonNavigation();

			case "Tom Tom":
				return startTomTomNavigation();

			default:
				// if nothing selected: try the apps in a fixed order
				if  (Settings.getProject(context) == Project.MAXMUELLER
						||
						Settings.getProject(context) == Project.BRINER
						||
						Settings.getProject(context) == Project.ZIMMERMANN
				) {
					// Google Maps is tried first only for these three projects. Other projects
					// start the chain with SygicFleet.
					if(startGoogleNavigation())
						return true;
				}
				if (startSygicFleetNavigation()) {
					return true;
				} else if(startSygicTruckNavigation()) {
					return true;
				} else if(startSygicNavigation()) {
					return true;
				} else if(startPTVTruckNavigation()) {
					return true;
				} else if(startNavigonNavigation()) {
					return true;
				} else if(startTomTomNavigation()) {
					return true;
				}
				// Reached when every app in the chain failed to start, so the method returns
				// false.
				break;
		}

		return false;
	}

	private boolean startPTVTruckNavigation() {
		try
		{
			// Uses coordinates only when both are strictly positive. A zero or negative value
			// sends the address instead.
			if ((0 < latitude) && (0 < longitude)) {
				if (latitude>longitude) {
					PTVTruckNavigator.startPTVTruckNavigatorWithCoordinates(context, latitude, longitude);
				} else {
					PTVTruckNavigator.startPTVTruckNavigatorWithCoordinates(context, longitude, latitude);
				}
			} else {
				PTVTruckNavigator.startPTVTruckNavigatorWithAddress(context, street, zip, city, countrycode);
			}
			return true;
		}
		catch (android.content.ActivityNotFoundException error)
		{
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startSygicFleetNavigation() {
		try {
			if ((0 < longitude) && (0 < latitude)) {
				if (latitude>longitude) {
					SygicFleet.startSygicWithCoordinates(context, latitude, longitude);
				} else {
					SygicFleet.startSygicWithCoordinates(context, longitude, latitude);
				}
			} else {
				SygicFleet.startSygicWithAddress(context, street, zip, city, countrycode);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startSygicTruckNavigation() {
		try {
			if ((0 < longitude) && (0 < latitude)) {
				if (latitude>longitude) {
					SygicTruck.startSygicWithCoordinates(context, latitude, longitude);
				} else {
					SygicTruck.startSygicWithCoordinates(context, longitude, latitude);
				}
			} else {
				SygicTruck.startSygicWithAddress(context, street, zip, city, countrycode);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startSygicNavigation() {
		try {
			if ((0 < longitude) && (0 < latitude)) {
				if (latitude>longitude) {
					Sygic.startSygicWithCoordinates(context, latitude, longitude);
				} else {
					Sygic.startSygicWithCoordinates(context, longitude, latitude);
				}
			} else {
				Sygic.startSygicWithAddress(context, street, zip, city, countrycode);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startNavigonNavigation() {
		try {
			// Navigon and TomTom are started by address only, so any stored coordinates are
			// ignored.
			new Navigon(context).startNavigonWithAddress(street, zip, city, countrycode);
			return true;
		} catch (ActivityNotFoundException e) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startTomTomNavigation() {
		try {
			new TomTom(context).startTomTomNavigationWithAddress(street, zip, city, countrycode);
			return true;
		} catch (ActivityNotFoundException e) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}

	private boolean startGoogleNavigation() {
		try {
			GoogleNavigation googleNavigation = new GoogleNavigation(context);
			// Unlike the other helpers, this one tests for nonzero, so negative coordinates still
			// take the coordinate route. The non-short-circuit & gives the same result as && here.
			if ((0 != longitude) & (0 != latitude)) {
				if (latitude>longitude) {
					googleNavigation.startGoogleNavigationWithGeoPoint(latitude, longitude);
				} else {
					googleNavigation.startGoogleNavigationWithGeoPoint(longitude, latitude);
				}
			}
			else googleNavigation.startGoogleNavigationWithAddress(street, zip, city, countrycode);
			return true;
		}
		catch (android.content.ActivityNotFoundException error) {
			Helper.showToast(context, R.string.no_navigation_software_found);
			return false;
		}
	}
	
    /**
     * Keeps only the digits: "Hauptstrasse 12a" gives "12", and "Weg 3/5" gives "35". A null input
     * throws inside the try and yields "".
     */
    public static String getNrOfStreet(String inString) {
    	String result = "";
    	try {
    		result = inString.replaceAll("\\D+","");
    	}
        catch (Exception e)
        {
        }
    	return result;
    }
	
	/**
	 * Removes every digit, expands "str." to "strasse" and trims: "Bahnhofstr. 12" gives
	 * "Bahnhofstrasse", while "Weg 12a" gives "Weg a". A null input is returned as null.
	 */
	public static String getStreetOfStreetWithNr(String inString) {
    	String result = inString;
    	try {
    		result = result.replaceAll("\\d","");
    		result = result.replace("str.", "strasse");
    		result = result.trim();
    	}
        catch (Exception e) {
        }
    	return result;
    }
}
