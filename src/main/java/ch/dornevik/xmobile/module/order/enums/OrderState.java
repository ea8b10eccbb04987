package ch.dornevik.xmobile.module.order.enums;

public enum OrderState {

	UNDEFINED(-1), TODO(0), ACTIVE(1), DONE(2);

	private int value;

	private OrderState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static OrderState getOrderState(int value) {
		for (OrderState stat : OrderState.values()) {
			if (stat.value == value)
				return stat;
		}
		return UNDEFINED;
	}
}
