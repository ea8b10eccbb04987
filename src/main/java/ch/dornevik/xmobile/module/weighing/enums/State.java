package ch.dornevik.xmobile.module.weighing.enums;

// The numbers are not in the source: they follow the order OPEN, ACCEPTED, COMPLETE that the code implies.
public enum State {
	OPEN(0),
	ACCEPTED(1),
	COMPLETE(2);

	private final int value;

	State(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown numbers return OPEN, the state a new weighing starts with.
	 */
	public static State getState(int value) {
		for (State state : State.values()) {
			if (state.value == value) {
				return state;
			}
		}

		return OPEN;
	}
}
