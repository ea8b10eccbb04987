/*
 * Removes message attachments. For each message it looks up the attachment rows by message id and
 * deletes each named file from the attachments directory. It then deletes the rows.
 */
package ch.dornevik.xmobile.module.message;

import android.content.Context;

import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.File;
import java.util.List;

public class Attachment {

	public static void deleteAttachments(Context context, List<MessageModel> messages) {

		// An empty list does nothing, and each message is handled on its own.
		for (int i = 0; i < messages.size(); i++) {

			deleteAttachments(context, messages.get(i));

		}

	}

	public static void deleteAttachments(Context context, MessageModel message) {

		final MessageAttachmentTable mat = new MessageAttachmentTable(context);

		final List<MessageAttachmentModel> attachments = mat.getAttachmentsWithMessageId(message.getId());

		for (int i = 0; i < attachments.size(); i++) {

			final MessageAttachmentModel attachment = attachments.get(i);

			// Each file is found by its stored name inside the shared attachments directory.
			final File file = new File(FileHandler.getAttachmentsDir(context), attachment.getName());

			FileHandler.deleteFile(file);

		}

		// The rows are removed only after the files, since the file names are read from those
		// rows.
		mat.delete(message);

	}

}
