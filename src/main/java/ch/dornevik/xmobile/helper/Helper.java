/*
 * Stateless static helpers used across the app: toasts, address assembly, date and time parsing,
 * formatting and quarter-hour rounding, order permission checks, package-name checks, connectivity
 * checks, number formatting, MD5 hashing and intents for opening files. Date helpers work in epoch
 * milliseconds, and most take the time zone from the device default unless a zone is passed or
 * fixed, as with Europe/Zurich in parseDate and UTC for durations. The order checks combine the
 * order type from OrderTypesTable with global flags from Settings. Formatters are created anew on
 * each call, so no formatter state is shared between calls.
 */
package ch.dornevik.xmobile.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.OrderTypesTable;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTimesModel;
import ch.dornevik.xmobile.databasehandler.model.OrderTypesModel;
import ch.dornevik.xmobile.module.order.enums.DetailState;
import ch.dornevik.xmobile.transfer.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Sammlung mit allgemeinen Hilfsfunktionen
 */
public class Helper {

    /**
     * Toast.makeText needs a thread with a Looper, so these overloads are meant for the UI thread.
     */
    public static void showToast(Context context, int toastTextResId) {
        Toast.makeText(context, toastTextResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, int toastTextResId) {
        Toast.makeText(context, toastTextResId, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, String toastText) {
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    public static String getAddress(String s, String line1, String line2, String line3, String line4,
                                    String line5, String plz, String ort, String land) {
        String address = "";
        address += line1;
        // While the result is still empty, a part is appended without a separator, so a blank
        // line1 does not produce a leading separator.
        address += address.isEmpty() || line2.isEmpty() ? line2 : s + line2;
        address += address.isEmpty() || line3.isEmpty() ? line3 : s + line3;
        address += address.isEmpty() || line4.isEmpty() ? line4 : s + line4;
        address += address.isEmpty() || line5.isEmpty() ? line5 : s + line5;
        address += address.isEmpty() || land.isEmpty() ? land : s + land;
        address += address.isEmpty() || plz.isEmpty() ? plz : land.isEmpty() ? s + plz : "-" + plz;
        address += address.isEmpty() || ort.isEmpty() ? ort
                : plz.isEmpty() ? (land.isEmpty() ? s + ort : "-" + ort) : " " + ort;
        return address;
    }

    /**
     * An interrupt ends the sleep early and is only printed, so the caller cannot tell it
     * happened.
     */
    public static void sleep(int time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static Locale getLocale(Context context) {
        // Only the DORNEVIK_MESSE project forces Italian; every other project uses the device
        // locale.
        switch (Settings.getProject(context)) {
            case DORNEVIK_MESSE:
                return Locale.ITALY;
            default:
                return Locale.getDefault();
        }
    }

    /**
     * The pattern reads month first, so "03.15.2024" is 15 March in Zurich time; a string that
     * cannot be parsed yields 0.
     */
    public static long parseDate(String s) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.GERMAN);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
            return Objects.requireNonNull(dateFormat.parse(s)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Seconds since the epoch as text, e.g. 1700000000123 ms gives "1700000000".
     */
    public static String timeNowString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True when the hour, minute or second in the default time zone is non-zero; milliseconds are
     * ignored, so exactly midnight counts as no time set.
     */
    public static boolean isTimeSet(long dateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);
        return cal.get(Calendar.MINUTE) > 0 || cal.get(Calendar.HOUR_OF_DAY) > 0 || cal.get(Calendar.SECOND) > 0;
    }

    /**
     * Compares day, month and year in the default time zone, so two instants can match in one zone
     * and differ in another.
     */
    public static boolean isSameDate(long dateTime1, long dateTime2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(dateTime1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(dateTime2);
        return cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR);
    }

    public static String getMillisAsFormattedString(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * UTC is used so that a duration passed as millis is formatted without any zone offset being
     * added.
     */
    public static String getMillisAsFormattedStringUTC(long millis, String format) {
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(millis));
    }

    /**
     * The difference is formatted as a UTC time of day, so 5400000 ms with "HH:mm" gives "01:30",
     * and spans of 24 hours or more wrap around. Any exception, such as an invalid pattern, yields
     * "XX:XX".
     */
    public static String getDiffAsFormattedString(long millisStart, long millisEnd, String format) {
        try {
            long diffMillis = millisEnd - millisStart;
            return getMillisAsFormattedStringUTC(diffMillis, format);
        } catch (Exception e) {
            return "XX:XX";
        }
    }

    /**
     * Sums the rounded minutes of each entry, so rounding is applied per entry rather than on the
     * total.
     */
    public static int getMinutesFromOrderTimes(List<OrderTimesModel> orderTimes) {
        int sumMinutes = 0;
        for (OrderTimesModel orderTimesTmp : orderTimes) {
            sumMinutes += getMinutesFromOrderTimes(orderTimesTmp);
        }
        return sumMinutes;
    }

    public static int getMinutesFromOrderTimes(OrderTimesModel orderTimes) {
        return getMinutesFromTimes(orderTimes.getStartTime(), orderTimes.getEndTime());
    }

    /**
     * Entries whose start or end is 0 or negative count as 0 minutes. Otherwise the difference is
     * rounded to the nearest minute, e.g. 90000 ms gives 2.
     */
    public static int getMinutesFromTimes(long startTime, long endTime) {
        if (startTime > 0 && endTime > 0) {
            return Math.round((endTime - startTime) / 1000f / 60f);
        } else
            return 0;
    }

    /**
     * Formats as hours and zero-padded minutes, e.g. 125 gives "2:05" and 59 gives "0:59".
     */
    public static String getTimeAsString(int minutes) {
        return String.format(Locale.GERMAN, "%d:%02d", TimeUnit.MINUTES.toHours(minutes), TimeUnit.MINUTES.toMinutes(minutes) - TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(minutes)));
    }

    /**
     * A missing active network makes requireNonNull throw, and the catch turns that into false. A
     * network that is still connecting counts as online, unlike in isInternetConnected.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return Objects.requireNonNull(netInfo).isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wandelt Minuten um in einen String mit Dezimalstellen als Stunden.
     * z.B. 113 Minuten = 1.88
     */
    public static String getMinutesAsHoursDecimal(int minutes_total) {
        float stunden = (float) minutes_total / 60;
        // DecimalFormat without explicit symbols uses the default locale, so the decimal separator
        // can be a comma.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(stunden);
    }

    /**
     * Expects day.month.year, e.g. "15.03.2024". The hour, minute and second keep the current
     * time; missing or non-numeric parts return null.
     */
    public static Calendar getCalFromDateString(String dateString, TimeZone timeZone) {
        String[] datesave = dateString.split("\\.");  // \\. weil regulärer Ausdruck (Punkt = beliebiges Zeichen)
        Calendar cal = Calendar.getInstance(timeZone);
        try {
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datesave[0]));
            cal.set(Calendar.MONTH, Integer.parseInt(datesave[1]) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(datesave[2]));
            return cal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects hours:minutes and clears seconds and milliseconds. The date part stays today's; an
     * empty or malformed string returns null.
     */
    public static Calendar getCalFromTimeString(String timeString, TimeZone timeZone) {
        String[] timesave = timeString.split(":");
        Calendar cal = Calendar.getInstance(timeZone);
        try {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timesave[0]));
            cal.set(Calendar.MINUTE, Integer.parseInt(timesave[1]));
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty timeString makes getCalFromTimeString return null, so the empty case is tested
     * separately and gives midnight of the parsed date.
     */
    public static Calendar getCalFromDateTimeString(String dateString, String timeString) {
        Calendar calDate = Helper.getCalFromDateString(dateString, TimeZone.getDefault());
        Calendar calTime = Helper.getCalFromTimeString(timeString, TimeZone.getDefault());
        if (calDate != null && (timeString.isEmpty() || calTime != null)) { // TimeString braucht als basis ein korrektes Datum
            // A new calendar is filled field by field, so the current time of day left in calDate
            // does not leak into the result.
            Calendar calDateTime = Calendar.getInstance();
            calDateTime.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
            calDateTime.set(Calendar.MONTH, calDate.get(Calendar.MONTH));
            calDateTime.set(Calendar.DAY_OF_MONTH, calDate.get(Calendar.DAY_OF_MONTH));
            calDateTime.set(Calendar.HOUR_OF_DAY, timeString.isEmpty() ? 0 : calTime.get(Calendar.HOUR_OF_DAY));
            calDateTime.set(Calendar.MINUTE, timeString.isEmpty() ? 0 : calTime.get(Calendar.MINUTE));
            calDateTime.set(Calendar.SECOND, timeString.isEmpty() ? 0 : calTime.get(Calendar.SECOND));
            calDateTime.set(Calendar.MILLISECOND, timeString.isEmpty() ? 0 : calTime.get(Calendar.MILLISECOND));
            return calDateTime;
        }
        return null;
    }

    public static Calendar getCalFromMillis(long millis, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(millis);
        return cal;
    }

    /**
     * 900000 ms is 15 minutes; adding half of that, 450000, before truncating rounds to the
     * nearest quarter, e.g. 1349999 gives 900000 and 1350000 gives 1800000.
     */
    public static long roundToQuarter(long millis) {
        return roundToQuarterDown(millis + 450000);
    }

    public static long roundToQuarterDown(long millis) {
        // Integer division truncates to the start of the quarter for non-negative millis.
        return 900000 * (millis / 900000);
    }

    public static long roundToQuarterUp(long millis) {
        // A full quarter is added before truncating, so 900001 gives 1800000 and an exact 900000
        // also gives 1800000.
        return 900000 * ((millis + 900000) / 900000);
    }

    public static boolean isOrderPrintingAllowed(Context context, OrderModel orderModel) {
        // The order type is looked up by the order's type code; printing needs a known type, a
        // type with a delivery note and the global print setting.
        OrderTypesModel orderTypesModel = new OrderTypesTable(context).getWithCode(orderModel.getType());
        if (orderTypesModel == null)
            return false; // Wenn OrderTypes nicht gefunden, Order ist im "leeren" (gelöscht) Zustand

        if (!orderTypesModel.isOrderWithDeliveryNote())
            return false; // Auftragstyp druckt kein Rapport

        return Settings.isOrderPrintEnabled(context); // Globale Einstellung Rapport drucken
    }

    /**
     * Because && binds tighter than ||, editing is allowed when the order is in neither finished
     * state, or when the setting that locks finished orders is off.
     */
    public static boolean isOrderEditAfterFinishAllowed(Context context, OrderModel orderModel) {
        DetailState detailState = orderModel.getDetailState();
        return detailState != DetailState.ABGESCHLOSSEN_OHNE_UNTERSCHRIFT
                && detailState != DetailState.ABGESCHLOSSEN
                || !Settings.isOrderAfterFinishNotMutable(context);
    }

    /**
     * Each package check compares the running package name with a string resource and returns
     * false for a null context.
     */
    public static boolean isXtime(Context context) {
        return context != null && context.getPackageName().equals(context.getString(R.string.package_name_xtime));
    }

    public static boolean isXmobile(Context context) {
        return context != null && context.getPackageName().contains(context.getString(R.string.package_name_xmobile)); // "xmobile" oder "xmobile.iss" ist erlaubt
    }

    public static boolean isXmobileISS(Context context) {
        return context != null && context.getPackageName().equals(context.getString(R.string.package_name_xmobile_iss));
    }


    public static boolean isXtacho(Context context) {
        return context != null && context.getPackageName().equals(context.getString(R.string.package_name_xtacho));
    }

    public static boolean isLsva(Context context) {
        return context != null && context.getPackageName().equals(context.getString(R.string.package_name_lsva));
    }

    public static boolean isLsvaMobileObjects(Context context) {
        return context != null && context.getPackageName().equals(context.getString(R.string.package_name_lsvamobileobjects));
    }

    /**
     * Returns "versionName versionCode", e.g. "2.1 45", or an empty string when the package cannot
     * be found.
     */
    public static String getAppVersionNameCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            return version + " " + verCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Requires an established connection; a network that is only connecting counts as not
     * connected.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * String.format without a locale uses the default locale, so digits 2 turns 3.14159 into
     * "3.14" or "3,14".
     */
    public static String floatToString(float f, int digits) {
        return String.format("%." + digits + "f", f);
    }

    public static String floatToString(double d, int digits) {
        return String.format("%." + digits + "f", d);
    }

    public static String intToString(int i) {
        try {
            return String.valueOf(i);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A comma is first turned into a dot so that both "1,5" and "1.5" give 1.5. A string that does
     * not begin with a number throws ParseException.
     */
    public static float parseFloat(String s) throws ParseException {
        String s_parsed = s.replace(",", ".");
        return Objects.requireNonNull(getDecimalFormat().parse(s_parsed)).floatValue();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well, so null and malformed input
     * both return 0.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Formats with at most three fraction digits and always a dot, whatever the device locale,
     * e.g. 1.23456 gives "1.235" and 2.0 gives "2".
     */
    public static DecimalFormat getDecimalFormat() {
        return new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.ENGLISH));
    }

    /**
     * The delimiter is a regular expression, so characters such as "." or "|" must be escaped.
     * Blank input returns an empty list, and the result is a mutable ArrayList.
     */
    public static List<String> getListFromString(String stringWithDelimiter, String delimiter) {
        if (stringWithDelimiter.trim().isEmpty())
            return new ArrayList<>();

        return new ArrayList<>(Arrays.asList(stringWithDelimiter.split(delimiter)));
    }

    public static String getStringFromList(List<String> list, String delimiter) {
        return TextUtils.join(delimiter, list);
    }

    /**
     * Returns 32 lowercase hex digits. Each byte is masked to 0 to 255 and padded to two digits,
     * so 0x0A becomes "0a". The input is encoded with the platform default charset.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getExceptionString(Exception ex) {
        // Falls back to the full stack trace when the exception has no message.
        return ex.getMessage() != null ? ex.getMessage() : Log.getStackTraceString(ex);
    }

    /**
     * Grants read and write access to the URI to every app that can handle the intent, so this
     * must run before the intent is started.
     */
    public static void grantPermissionToOtherApps(Context context, Intent intent, Uri uri) {
        PackageManager resInfoList = context.getPackageManager();
        List<ResolveInfo> listResolveInfo = resInfoList.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo: listResolveInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(
                    packageName,
                    uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        }
    }

    /**
     * The MIME type comes from the file extension in the URI path. If no app can handle it, a
     * toast is shown and false is returned.
     */
    public static boolean launchOpenFileIntent(Context context, Uri uri) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimeType = getMimeType(uri.getPath());
            intent.setDataAndType(uri, mimeType);
            grantPermissionToOtherApps(context, intent, uri);
            context.startActivity(intent);
            return true;

        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.no_app_found_to_open_file);
            return false;
        }
    }

    public static boolean launchOpenImageIntent(Context context, Uri uri) {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            grantPermissionToOtherApps(context, intent, uri);
            context.startActivity(intent);
            return true;

        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.no_app_found_to_open_file);
            return false;
        }
    }

    /**
     * Takes the text after the last dot and lowercases it, e.g. "/x/Report.PDF" gives "pdf". A
     * path without a dot uses the whole path, and an unknown extension gives null.
     */
    public static String getMimeType(String path) {
        String ext = path.split("\\.")[path.split("\\.").length - 1].toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    /**
     * Checks two package names in turn; only when both are missing does it return false.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.market", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e1) {
            // alternativen Paketnamen prüfen
        }
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e2) {
            return false;
        }
    }
}
