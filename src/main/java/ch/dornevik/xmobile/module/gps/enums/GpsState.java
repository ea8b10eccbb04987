/*
 * Maps GPS connection states to integer codes and back, and getGpsState falls back to DISCONNECTED
 * for any code that matches no constant.
 */
package ch.dornevik.xmobile.module.gps.enums;

public enum GpsState {
	DISCONNECTED(0),
	CONNECTING(1),
	CONNECTED(2);
	
	private int value = 0;
	
	private GpsState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public static GpsState getGpsState(int state) {
		for (GpsState entry : GpsState.values()) {
			if (entry.getValue() == state) {
				return entry;
			}
		}
		
		return GpsState.DISCONNECTED;
	}
}
