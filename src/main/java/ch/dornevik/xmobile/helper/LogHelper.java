/*
 * Appends timestamped lines to log files in the logs directory from FileHandler. There are three
 * logs: a per-session remote-download log, an optional temporary log, and an lsva log. The session
 * file name is fixed on the first writeRdlLog after deleteRdlLog clears RDL_FILENAME_DATE, and
 * that first write also records the app name and version. writeRdlLog calls isEmpty on this shared
 * static field, so the field has to be set, as deleteRdlLog does, before the first write.
 */
package ch.dornevik.xmobile.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.remotedownload.Remotedownload;
import ch.dornevik.xmobile.transfer.FileHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogHelper {
    /**
     * An empty string means the next writeRdlLog starts a new file. The field is public and
     * static, so any class can reset it.
     */
    public static String RDL_FILENAME_DATE;
    private static final int RDL_FILE_COUNT = 10;

    private static final String RDL_FILENAME_PART = "rdl.log";
    private static final String RDL_TMP_FILENAME = "rdl_tmp.log";
    private static final String LSVA_FILENAME = "lsva.log";
    private static String RDL_FILENAME;

    public static void writeRdlLog(Context context, String log) {
        // The name is the yyyyMMddHHmm stamp, an underscore and rdl.log; later writes in the same
        // session reuse that name.
        if (RDL_FILENAME_DATE.isEmpty()) {
            RDL_FILENAME_DATE = Helper.getMillisAsFormattedString(System.currentTimeMillis(), "yyyyMMddHHmm");
            RDL_FILENAME = RDL_FILENAME_DATE + "_" + RDL_FILENAME_PART;
            writeLog(context, RDL_FILENAME, "App Name = " + context.getResources().getString(R.string.app_name));
            writeLog(context, RDL_FILENAME, "App Version = " + getAppVersionName(context));
        }
        writeLog(context, RDL_FILENAME, log);
    }

    public static void deleteRdlLog(Context context) {
        RDL_FILENAME_DATE = "";
        File[] rdlLogFiles = FileHandler.getFileListLog(context);
        // Pruning starts only when at least 10 files are listed, in the order FileHandler returns
        // them. If the tenth entry is named plain rdl.log, only that file is deleted; otherwise
        // the first listed file is. Each call removes at most one file.
        if (rdlLogFiles != null && rdlLogFiles.length >= RDL_FILE_COUNT) {
            //wenn das zehnte Log File rdl.log ist, dann nur dieses löschen
            if (rdlLogFiles[RDL_FILE_COUNT - 1].getName().equalsIgnoreCase(RDL_FILENAME_PART)) {
                FileHandler.deleteFile(new File(FileHandler.getLogsDir(context), RDL_FILENAME_PART));
            } else {
                FileHandler.deleteFile(new File(FileHandler.getLogsDir(context), rdlLogFiles[0].getName()));
            }
        }
    }

    private static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String packageName = context.getApplicationContext().getPackageName();
        String versionName;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // If the package is not found, versionName falls back to "".
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    public static void writeRdlTmpLog(Context context, String log) {
        // Lines are written only while Remotedownload.WRITE_TMP_LOG is true; otherwise they are
        // dropped.
        if (Remotedownload.WRITE_TMP_LOG)
            writeLog(context, RDL_TMP_FILENAME, log);
    }

    public static void writeLsvaLog(Context context, String log) {
        writeLog(context, LSVA_FILENAME, log);
    }

    public static void deleteLsvaLog(Context context) {
        FileHandler.deleteFile(new File(FileHandler.getLogsDir(context), LSVA_FILENAME));
    }

    private static void writeLog(Context context, String fileName, String log) {
        File logFile = new File(FileHandler.getLogsDir(context), fileName);
        // The file opens in append mode, so it is created on the first write and grows with each
        // call. Each line is a dd.MM.yyyy HH:mm:ss stamp, two spaces and the message. IO errors
        // are printed and never reach the caller.
        try (BufferedWriter buf1 = new BufferedWriter(new FileWriter(logFile, true))) {
            buf1.append(Helper.getMillisAsFormattedString(System.currentTimeMillis(), "dd.MM.yyyy HH:mm:ss"))
                    .append("  ")
                    .append(log);
            buf1.newLine();
            buf1.flush();
            buf1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
