/*
 * Lifecycle states of a message attachment with integer codes. getAttachmentState maps a stored
 * code back and returns UNDEFINED for any code without a constant.
 */
package ch.dornevik.xmobile.module.message.enums;

public enum AttachmentState {
	UNDEFINED(0),
	RECEIVED(1),
	SENDING(2),
	SENT(3),
	TMP_SAVED(4);

	private final int value;

	private AttachmentState(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static AttachmentState getAttachmentState(int state) {
		for (AttachmentState entry : AttachmentState.values()) {
			if (entry.getValue() == state) {
				return entry;
			}
		}

		return AttachmentState.UNDEFINED;
	}
}
