/*
 * Maps the two-letter address-origin codes to constants and back, and gives each constant a German
 * display label through toString. getValue writes a code, getAddressOrigin reads one back, and any
 * code not in the list falls back to UNDEFINED.
 */
package ch.dornevik.xmobile.module.order.enums;

public enum AddressOrigin {
	UNDEFINED(""),
	ORDER_CUSTOMER("AK"),
	ORDER_CONSTRUCTIONAREA("AB"),
	ORDER_DUMP("AD"),
	ARBITRARY_CUSTOMER("BA"),
	ARBITRARY_CONSTRUCTIONAREA("BB"),
	ARBITRARY_DUMP("BD");

	private String value;

	private AddressOrigin(String value) {
	this.value = value;
	}

	public String getValue() {
	return value;
	}

	/**
	 * Compares with equals, so matching is case-sensitive; a null code matches no constant and
	 * also returns UNDEFINED.
	 */
	public static AddressOrigin getAddressOrigin(String value) {
		for (AddressOrigin ao : AddressOrigin.values()) {
			if (ao.value.equals(value))
				return ao;
		}

		return UNDEFINED;
	}

	@Override
	public String toString() {
		if (value == ORDER_CUSTOMER.value)
		{
			return "Auftragsadresse (Kunde)";
		}
		if (value == ORDER_CONSTRUCTIONAREA.value)
		{
			return "Auftragsbaustelle";
		}
		if (value == ORDER_DUMP.value)
		{
			return "Auftragsdeponie";
		}
		if (value == ARBITRARY_CUSTOMER.value)
		{
			return "Beliebige Adresse (Kunde)";
		}
		if (value == ARBITRARY_CONSTRUCTIONAREA.value)
		{
			return "Beliebige Baustelle";
		}
		if (value == ARBITRARY_DUMP.value)
		{
			return "Beliebige Deponie";
		}
		return "Unbekannt";
	}
}
