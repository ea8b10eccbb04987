/*
 * Keeps the app's per-feature folders under the external files directory and wraps copy and delete
 * calls so that callers get a boolean, or a printed stack trace, instead of an IOException. Each
 * directory getter joins context.getExternalFilesDir(null) with a folder constant, creates the
 * folder with mkdirs when it is absent, and returns it whether or not mkdirs succeeded. The
 * overloads that take an id first call the matching base getter and then nest a folder named by
 * that number. The order cleanup methods find an order's files by its number inside the signatures
 * and delivery receipt folders. No state is kept apart from the folder constants.
 */
package ch.dornevik.xmobile.transfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.helper.Helper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

public class FileHandler {

    private static final String SIGNATURE_FOLDER = "/signatures";
    private static final String DOCUMENT_SCANNER_FOLDER = "/documentscanner";
    private static final String DISPO_SIGNATURE_FOLDER = "/dispo_signature";
    private static final String ORDERFILES_FOLDER = "/orderfiles";
    private static final String DISPO_FILES_FOLDER = "/dispofiles";
    private static final String EXPENSES_FILES_FOLDER = "/expensesfiles";
    private static final String EXCAVATION_FILES_FOLDER = "/excavationfiles";
    private static final String TANKS_FILES_FOLDER = "/tanksfiles";
    private static final String WEIGHINGS_FILES_FOLDER = "/weighingsfiles";

    private static final String LOG_FOLDER = "/logs";
    private static final String ATTACHMENT_FOLDER = "/attachments";
    private static final String ABSENCES_FILES_FOLDER = "/absencesfiles";
    private static final String DELIVERYRECEIPT_FOLDER = "/deliveryreceipt";
    private static final String REMOTEDOWNLOAD_FOLDER = "/remotedownload";

	private static final String WORKSHOP_FOLDER = "/workshop";

    /**
     * Commons IO does the copy; any IOException, such as a missing source, becomes false instead
     * of being thrown.
     */
    public static boolean copyFile(File srcFile, File dstFile){
        try {
            FileUtils.copyFile(srcFile, dstFile);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file){
        // The short-circuit means null, a directory or a missing path all return false without
        // calling delete; true comes only when delete itself succeeds.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Removes the folder and its contents through Commons IO; null or a non-directory is ignored,
     * and a failure is only printed.
     */
    public static void deleteDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteSignatureFilesFromOrder(Context context, OrderModel orderModel){
        // list() returns null when the path is not a readable directory, so the loop below is
        // skipped in that case.
        String[] files = getSignaturesDir(context).list();
        if (files != null){
            for (String fileName:files){
                // The order's files are "1234.png", "1234_fahrer.png" and "1234_<ride>...png"
                // (see Order), so order 1 leaves 12.png and 21.png alone.
                if (fileName.startsWith(orderModel.getNr() + ".") || fileName.startsWith(orderModel.getNr() + "_")){
                    // getSignaturesDir is called again for each match, and it recreates the folder
                    // if it has gone missing.
                    deleteFile(new File(getSignaturesDir(context), fileName));
                }
            }
        }
    }

    public static void deleteDeliveryReceiptFromOrder(Context context, OrderModel orderModel){
        // A receipt is stored as the order number plus .pdf, so order 1234 maps to
        // deliveryreceipt/1234.pdf; deleteFile's false result for a missing receipt is ignored.
        File file = new File(getDeliveryreceiptDir(context), orderModel.getNr() + ".pdf");
        deleteFile(file);
    }

    public static File getTmpImageFile(File targetDir){
        // The prefix is the current day in ddMMyyyy form plus an underscore, which keeps it above
        // the three-character minimum that createTempFile requires.
        String dateOfCreation = Helper.getMillisAsFormattedString(System.currentTimeMillis(), "ddMMyyyy") + "_";
        File tmpImgFile = null;
        try {
            // createTempFile puts a unique random part between the prefix and .jpg, so repeated
            // calls on the same day do not collide.
            tmpImgFile = File.createTempFile(dateOfCreation,".jpg", targetDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is null when createTempFile failed, for example when targetDir does not exist, so
        // callers must check it.
        return tmpImgFile;
    }

    /**
     * Reads the MediaStore DATA column of the first row; with no cursor, no row or no DATA column
     * the URI's own path is returned.
     */
    public static String getRealImagePathFromUri(Context context, Uri contentUri) {
        // A null projection asks for every column; only DATA is read below.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        String fileUri;
        if (cursor == null) {
            fileUri = contentUri.getPath();
        } else {
            // The fallback is set before the cursor is read, so an empty cursor or a missing DATA
            // column (index -1) leaves the URI path as the result.
            fileUri = contentUri.getPath();
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && idx >= 0) {
                    fileUri = cursor.getString(idx);
                }
            } finally {
                // The finally block closes the cursor even when getString throws.
                cursor.close();
            }
        }
        return fileUri;
    }

    public static File getAttachmentsDir(Context context){
        // The path is built by string concatenation rather than the parent-and-child File
        // constructor that the other getters use; both give the same folder.
        File file = new File(context.getExternalFilesDir(null) + ATTACHMENT_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File[] getFileListLog(Context context){
        // Unlike getLogsDir this does not create the folder, so a missing logs folder gives null
        // from listFiles and that null is returned.
        File[] files = new File(context.getExternalFilesDir(null), LOG_FOLDER).listFiles();
        if (files != null && files.length != 0){
            // File sorts by abstract pathname, and all entries share one parent, so the order
            // follows the file names.
            Arrays.sort(files);
        }
        return files;
    }

    public static File getSignaturesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), SIGNATURE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    public static File getDocumentScannerDir(Context context){
        File file = new File(context.getExternalFilesDir(null), DOCUMENT_SCANNER_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDispoSignaturesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), DISPO_SIGNATURE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getOrderfilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), ORDERFILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDispofilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), DISPO_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getOrderfilesDir(Context context, int subfolder){
        // Builds a numbered child of orderfiles, e.g. subfolder 7 gives orderfiles/7; the base
        // getter has already created the parent.
        File file = new File(getOrderfilesDir(context), "" + subfolder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getAbsencesFilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), ABSENCES_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getAbsencesFilesDir(Context context, long absenceId){
        // Each absence gets its own folder named by its id, e.g. 42 gives absencesfiles/42.
        File file = new File(getAbsencesFilesDir(context), String.valueOf(absenceId));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getExpensesFilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), EXPENSES_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getExcavationFilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), EXCAVATION_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getExpensesFilesDir(Context context, long expenseId){
        // Works the same way for expenses: id 42 gives expensesfiles/42.
        File file = new File(getExpensesFilesDir(context), String.valueOf(expenseId));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getTanksFilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), TANKS_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getTanksFilesDir(Context context, long tanksId){
        // Works the same way for tanks: id 42 gives tanksfiles/42.
        File file = new File(getTanksFilesDir(context), String.valueOf(tanksId));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getWeighingsFilesDir(Context context){
        File file = new File(context.getExternalFilesDir(null), WEIGHINGS_FILES_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    public static File getDispoStationFilesDir(Context context, int stationId){
        // Station files are kept per station under dispofiles, e.g. stationId 3 gives
        // dispofiles/3.
        File file = new File(getDispofilesDir(context), "" + stationId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDeliveryreceiptDir(Context context){
        File file = new File(context.getExternalFilesDir(null), DELIVERYRECEIPT_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getRemotedownloadDir(Context context){
        File file = new File(context.getExternalFilesDir(null), REMOTEDOWNLOAD_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getLogsDir(Context context){
        // This is the same folder that getFileListLog lists, but this getter creates it when it is
        // missing.
        File file = new File(context.getExternalFilesDir(null), LOG_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getWorkshopDir(Context context){
        // Like the other getters, it creates the folder on first use and returns the File either
        // way.
        File file = new File(context.getExternalFilesDir(null), WORKSHOP_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
