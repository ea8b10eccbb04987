/*
 * Converts integer skip-type codes to constants and back, and resolves each constant to a
 * localized string resource.
 */
package ch.dornevik.xmobile.module.order.enums;

import android.content.Context;

import ch.dornevik.xmobile.R;

public enum SkipType {
	UNDEFINED(0),
	NORMALMULDE(1),
	MASSENMULDE(2),
	MULDENNUMMER(3);

	private int value;

	private SkipType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Codes other than 1 to 3 give UNDEFINED.
	 */
	public static SkipType getSkipType(int value) {
		for (SkipType st : SkipType.values()) {
			if (st.value == value) {
				return st;
			}
		}
		return UNDEFINED;
	}

	/**
	 * UNDEFINED has no case of its own and falls to the default branch, which returns the generic
	 * undefined string resource.
	 */
	public static String getString(Context context, SkipType skipType)
	{
		switch (skipType)
		{
			case NORMALMULDE:
				return context.getString(R.string.skip_type_normalmulde);
			case MASSENMULDE:
				return context.getString(R.string.skip_type_massenmulde);
			case MULDENNUMMER:
				return context.getString(R.string.skip_type_muldennummer);
			default:
				return context.getString(R.string.undefined);
		}
	}
}
