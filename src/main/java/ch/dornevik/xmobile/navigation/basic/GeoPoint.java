/*
 * Holds one latitude/longitude pair, filled from a comma-separated text; both are 0 until
 * resetFromString runs.
 */
package ch.dornevik.xmobile.navigation.basic;

public class GeoPoint {
	private double lat;
	private double lon;

	public GeoPoint() {
	}

	/**
	 * Reads "latitude,longitude", latitude first.
	 */
	public void resetFromString(String latLon) {
		String[] parts = latLon.split(",");
		lat = Double.parseDouble(parts[0]);
		lon = Double.parseDouble(parts[1]);
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
