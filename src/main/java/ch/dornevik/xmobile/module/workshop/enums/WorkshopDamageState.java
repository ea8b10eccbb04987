/*
 * Maps stored integer codes 0, 1 and 2 to damage states. getWorkshopDamageState returns UNDEFINED
 * for any unmatched code instead of throwing.
 */
package ch.dornevik.xmobile.module.workshop.enums;

public enum WorkshopDamageState {
	UNDEFINED (0),
	SENDING (1),
	RECEIVED (2);
	
	private final int value;
		

	private WorkshopDamageState(int value){
		this.value = value;		
	}
	
	public int getValue(){
		return value;
	}
	
	public static WorkshopDamageState getWorkshopDamageState (int value) {
		for (WorkshopDamageState plugin : WorkshopDamageState.values()) {
			if (plugin.getValue() == value) return plugin;
		}
		return UNDEFINED;
	}
}
