package ch.dornevik.xmobile.threads.socket;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.activities.messages.MessageReceivedActivity;
import ch.dornevik.xmobile.broadcasts.BroadcastHandler;
import ch.dornevik.xmobile.databasehandler.DatabaseHelper;
import ch.dornevik.xmobile.databasehandler.MessageAttachmentTable;
import ch.dornevik.xmobile.databasehandler.MessageTable;
import ch.dornevik.xmobile.databasehandler.model.MessageAttachmentModel;
import ch.dornevik.xmobile.databasehandler.model.MessageModel;
import ch.dornevik.xmobile.helper.NotificationHelper;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.module.message.enums.AttachmentState;
import ch.dornevik.xmobile.module.message.enums.MessageState;
import ch.dornevik.xmobile.transfer.FileHandler;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProtocolHandler extends SocketHandler {

    private final Context context;

    /** Empfängt das Paket Restart (105) */
    private void receiveRestartPackage() throws Exception {
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Restart (105) empfangen");

        // The acknowledge code echoes the packet type: 0x69 = 105, 0x70 = 112, 0x66 = 102, 0x71 =
        // 113. 0xC9 as a signed byte is -55.
        sendAcknowledge((byte) 0x69, paketRequestId);

        // The acknowledge is sent before the process ends, so the sender still gets its
        // confirmation.
        System.exit(1);
    }

    /** Empfängt das Paket Reset (112) */
    private void receiveResetPackage() throws Exception {
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Reset (112) empfangen");

        sendAcknowledge((byte) 0x70, paketRequestId);

        // The device id and versions go back to 0 and all stored data is deleted before exit.
        Settings.setDeviceId(context, 0);
        Settings.setProfilVersion(context, 0);
        Settings.setGeraeteVersion(context, 0);

        DatabaseHelper.getInstance(context).deleteData();

        System.exit(1);
    }

    /** Empfängt das Paket KeepAlive (-55) */
    private void receiveKeepAlivePackage() throws Exception {
        // PAKET LESEN
        byte paketRequestId = readByte();

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket KeepAlive (-55) empfangen");

        sendAcknowledge((byte) 0xC9, paketRequestId);
    }

    /** Empfängt das Paket Message (102) */
    private void receiveMessagePackage() throws Exception {
        // NACHRICHT
        MessageModel currentMessage = new MessageModel();

        // PAKET LESEN
        byte paketRequestId = readByte();
        currentMessage.setNr(readInt32()); // Nachrichtennummer
        currentMessage.setTimestamp(readDateTime().getTimeInMillis()); // Datum
        currentMessage.setSubject(readString()); // Titel
        currentMessage.setText(readString()); // Text
        currentMessage.setAdministrator(readString()); // Autor/Administrator
        // Any nonzero byte counts as true.
        currentMessage.setWithRedConfirmation(readByte() != 0);// Zustellung mit Bestätigung
        // The count is read as a signed byte, so values above 127 come out negative.
        currentMessage.setNumberOfAttachments(readByte()); // Anzahl Anhänge
        currentMessage.setState(MessageState.RECEIVED);
        currentMessage.setRed(false);

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket Message (102) empfangen", currentMessage.getSubject());

        // The acknowledge goes out before the message is stored and announced.
        sendAcknowledge((byte) 0x66, paketRequestId);

        // MESSAGE SPEICHERN UND MELDUNG ANZEIGEN
        new MessageTable(context).insert(currentMessage);

        NotificationCompat.Builder notificationBuilder = NotificationHelper.getNotification(context, "xmobile_notifications", R.drawable.ic_stat_notification_message, context.getString(R.string.new_message), context.getString(R.string.app_name), context.getString(R.string.new_message_from_value, currentMessage.getAdministrator()), 1);
        notificationBuilder.setContentIntent(NotificationHelper.getPendigIntent(context, MessageReceivedActivity.class));

        NotificationHelper.showNotification(context, notificationBuilder, 3);

        BroadcastHandler.fireMessageReceivedEvent(context, currentMessage);
    }

    /** Empfängt das Paket MessageAttachment (113) */
    private void receiveMessageAttachmentPackage() throws Exception {
        // PAKET LESEN
        byte paketRequestId = readByte();
        int messageNr = readInt32(); // Nachrichtennummer
        String fileName = readString();
        // The length comes first as a 7-bit encoded integer, followed by that many bytes.
        byte[] data = readByteArray(readInt32As7BitCode());

        // DATEI SPEICHERN
        MessageTable messageTable = new MessageTable(context);
        MessageModel existingMessage = messageTable.getWithNr(messageNr);

        if (existingMessage != null) {
            // The message id prefix keeps attachments of different messages with the same file
            // name apart.
            fileName = existingMessage.getId() + "_" + fileName;
            // Appending "." gives the directory itself once canonicalised. It is compared against
            // the target file below.
            File attachmentsDir = new File(FileHandler.getAttachmentsDir(context), ".");
            File file = new File(FileHandler.getAttachmentsDir(context), fileName);
            if (!isInsideDirectory(attachmentsDir, file)) {
                BroadcastHandler.fireSocketErrorMessage(context, "Ungültiger Dateiname " + fileName + ". Anhang nicht gespeichert!", false);

                // AUSGABE
                XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (113) empfangen", fileName);

                // A rejected name is still acknowledged with the same code, and nothing is written
                // or recorded.
                sendAcknowledge((byte) 0x71, paketRequestId);
                return;
            }
            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (IOException e) {
                XLog.e(context, LogType.SOCKET, e);
            }

            // NACHRICHTENANHANG SPEICHERN
            MessageAttachmentModel attachment = new MessageAttachmentModel();
            attachment.setMessageId(existingMessage.getId());
            attachment.setName(fileName);
            attachment.setState(AttachmentState.RECEIVED);

            new MessageAttachmentTable(context).insert(attachment);

        } else {
            // Without a matching message the data is dropped, but the packet is still acknowledged
            // below.
            BroadcastHandler.fireSocketErrorMessage(context, "Keine Nachricht mit der Nummer " + messageNr + " gefunden. Anhang nicht gespeichert!", false);
        }

        // AUSGABE
        XLog.i(context, LogType.SOCKET, "Paket MessageAttachment (113) empfangen", fileName);

        sendAcknowledge((byte) 0x71, paketRequestId);
    }

    /** Prüft, ob die Datei innerhalb des Verzeichnisses liegt */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "attachments2/x" from passing as inside
        // "attachments". Canonical paths resolve ".." and symbolic links first, so a name like
        // "../x" is caught.
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return filePath.startsWith(prefix);
    }
}
