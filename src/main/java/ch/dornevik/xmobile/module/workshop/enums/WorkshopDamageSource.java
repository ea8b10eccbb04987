/*
 * Maps stored integer codes 0, 1 and 2 to damage sources. getWorkshopDamageSource returns
 * UNDEFINED for any unmatched code instead of throwing.
 */
package ch.dornevik.xmobile.module.workshop.enums;

public enum WorkshopDamageSource {
	UNDEFINED (0),
	SERVER(1),
	MOBILE (2);


	private final int value;
		

	private WorkshopDamageSource(int value){
		this.value = value;		
	}
	
	public int getValue(){
		return value;
	}
	
	public static WorkshopDamageSource getWorkshopDamageSource (int value) {
		for (WorkshopDamageSource plugin : WorkshopDamageSource.values()) {
			if (plugin.getValue() == value) return plugin;
		}
		return UNDEFINED;
	}
}
