/*
 * Converts integer charging codes to constants and back; getCharging returns UNDEFINED for any
 * number other than 1 or 2.
 */
package ch.dornevik.xmobile.module.order.enums;

public enum Charging {

	UNDEFINED(0), CUSTOMER(1), ZKT(2);

	private int value;

	private Charging(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static Charging getCharging(int value) {
		for (Charging charging : Charging.values()) {
			if (charging.value == value)
				return charging;
		}
		return UNDEFINED;
	}
}
