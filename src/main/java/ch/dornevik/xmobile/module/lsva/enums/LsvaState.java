/*
 * Steps of an LSVA transfer that alternate between Bluetooth and HTTP, plus one error state for
 * each channel, each tagged with a fixed integer code.
 */
package ch.dornevik.xmobile.module.lsva.enums;

public enum LsvaState {
	IDLE					(0),
	BT_CONNECTING			(1),
	BT_CONNECTED			(2),
	HTTP_EMPTY_IMAGE_RECEIVED (3),
	BT_EMPTY_IMAGE_SENT			(4),
	BT_DECLARATION_IMAGE_RECEIVED (5),
	HTTP_DECLARATION_IMAGE_SENT (6),
	BT_ERROR(7),
	HTTP_ERROR(8);

	private final int value;
	
	private LsvaState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
