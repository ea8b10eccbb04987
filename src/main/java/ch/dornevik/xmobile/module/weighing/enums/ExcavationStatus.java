/*
 * Maps the string keys "0" to "4", as stored for an excavation status, to constants with German
 * display labels. fromKey resolves a stored key, and toString returns the label for display.
 */
package ch.dornevik.xmobile.module.weighing.enums;

public enum ExcavationStatus {
	NICHT_VORHANDEN("0", "Nicht vorhanden"),
	VORHANDEN_KEINE_ERSTBENUSTERUNG("1", "Vorhanden, keine Erstbemusterung"),
	ERSTBEMUSTERUNG_ERFOLGREICH("2", "Erstbemusterung erfolgreich"),
	VERDACHTSMOMENT("3", "Verdachtsmoment"),
	ANLIEFERUNG_ABGESCHLOSSEN("4", "Anlieferung abgeschlossen");

	private final String key;

	private final String value;

	ExcavationStatus(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Searches the constants linearly by exact key. An unknown key, including null, throws
	 * IllegalArgumentException instead of returning a default.
	 */
	public static ExcavationStatus fromKey(String key) {
		for (ExcavationStatus status : ExcavationStatus.values()) {
			if (status.getKey().equals(key)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Invalid key: " + key);
	}

	@Override
	public String toString() {
		return value;
	}

}
