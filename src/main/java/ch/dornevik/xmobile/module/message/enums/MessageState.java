package ch.dornevik.xmobile.module.message.enums;

// The numbers are not in the source: they follow AttachmentState beside it (UNDEFINED 0, RECEIVED 1, SENDING 2, SENT 3).
public enum MessageState {
	UNDEFINED(0),
	RECEIVED(1),
	SENDING(2),
	SENT(3);

	private final int value;

	private MessageState(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Unmatched codes return UNDEFINED.
	 */
	public static MessageState getMessageState(int state) {
		for (MessageState entry : MessageState.values()) {
			if (entry.getValue() == state) {
				return entry;
			}
		}

		return MessageState.UNDEFINED;
	}
}
