/*
 * Converts integer time-type codes to constants and back; getOrderTime returns UNDEFINED for 0 and
 * for any number outside 1 to 6.
 */
package ch.dornevik.xmobile.module.order.enums;

public enum TimeTypeOrder {
	UNDEFINED(0),
	LOADTIME(1),
	UNLOADTIME(2),
	WAITTIME(3),
	PAUSETIME(4),
	CRANETIME(5),
	WIRD_AUSGEFUEHRT(6);

	private int value;

	private TimeTypeOrder(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static TimeTypeOrder getOrderTime(int value) {
		for (TimeTypeOrder time : TimeTypeOrder.values()) {
			if (time.value == value)
				return time;
		}
		return UNDEFINED;
	}
}
