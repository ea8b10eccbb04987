package ch.dornevik.xmobile.module.order.enums;

// The numbers are not in the source: they follow the order UNDEFINED, ADD, UPDATE, DELETE that the code implies.
public enum Command {
	UNDEFINED(0),
	ADD(1),
	UPDATE(2),
	DELETE(3);

	private final int value;

	Command(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown numbers return UNDEFINED, never null.
	 */
	public static Command getCommand(int value) {
		for (Command command : Command.values()) {
			if (command.value == value)
				return command;
		}

		return UNDEFINED;
	}
}
