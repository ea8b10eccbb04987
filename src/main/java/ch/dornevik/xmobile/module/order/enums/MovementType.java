/*
 * Maps one-letter movement codes to constants and back, and gives each constant a German label
 * through toString.
 */
package ch.dornevik.xmobile.module.order.enums;

public enum MovementType {

	UNDEFINED(""),
	STELLEN("S"),
	LEEREN("L"),
	VERSTELLEN("V"),
	WECHSELN("W"),
	HOLEN("H"),
	AUFLADEN("A"),
	LEEREN_INTERN("I");

	private String value;

	private MovementType(String value) {
	this.value = value;
	}

	public String getValue() {
	return value;
	}

	/**
	 * Compares with equals, so matching is case-sensitive: "s" does not match STELLEN, and null or
	 * unknown codes give UNDEFINED.
	 */
	public static MovementType getMovementType(String value) {
		for (MovementType ao : MovementType.values()) {
			if (ao.value.equals(value))
				return ao;
		}

		return UNDEFINED;
	}

	/**
	 * UNDEFINED has no branch of its own and yields "Unbekannt".
	 */
	@Override
	public String toString() {
		if (value == STELLEN.value)
		{
			return "Stellen";
		}
		if (value == LEEREN.value)
		{
			return "Leeren";
		}
		if (value == VERSTELLEN.value)
		{
			return "Verstellen";
		}
		if (value == WECHSELN.value)
		{
			return "Wechseln";
		}
		if (value == HOLEN.value)
		{
			return "Holen";
		}
		if (value == AUFLADEN.value)
		{
			return "Aufladen";
		}
		if (value == LEEREN_INTERN.value)
		{
			return "Leeren intern";
		}
		return "Unbekannt";
	}
}
