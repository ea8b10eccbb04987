/*
 * Callback contract through which the remote-download code reports to its host: state changes go
 * through ddBlueUI and ddiUI, progress and file events through the progress and file methods, and
 * text through log and errorHandler. DDISoftwareUpdates below reports its firmware download and
 * upload through ddiUI and log alone.
 */
package ch.dornevik.xmobile.remotedownload;

import ch.dornevik.xmobile.module.remotedownload.enums.RDLDetailState;

   public interface BluetoothListener {

       void ddBlueUI(RDLDetailState state);

       void btErrorHandler(int code);
       void ddiUI(RDLDetailState state);

       void log(String message);
       void setProgressBarMaxSize(int progressBarMAxSize);

       void fileEnd(String folder, int filepercent, int filetimepercent);

       void filePart(String fileString, int parts);

       void remoteAuthentication(byte[] remoteAuthenticationSession, String s);

       void remoteAuthenticationDDI(char[] ddiSerialNumber);

       void bluetoothConnected();

       void bluetoothSearch();

       void bluetoothfileDetails(int jobFiles, int jobDuration);

       void ddiDownloadDialog();

       void updateFileUploadProgressBar(boolean setIndeterminate, int value, int max);

       void updateActivity();

       void refreshDDIMenu();

       void errorHandler(String message, int errorCode);

       void ddiPingResult(RDLDetailState detailState, String message);
   }
