package ch.dornevik.xmobile.navigation.basic;

/**
 * toString gives the travelmode parameter of a Google Maps route URL; UNKNOWN leaves it empty,
 * so Maps picks its own mode.
 */
public enum Travelmode {
	UNKNOWN("");

	private final String value;

	Travelmode(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
