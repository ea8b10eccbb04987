package ch.dornevik.xmobile.activities.settings.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer settings
 */
public class TransferSettings {

    // data attributes
    String ip1;
    String ip2;
    String port;
    String user;
    String password;
    String imei;

    /**
     * @param context to use
     * @param json data to parse
     * @return object
     * @throws JSONException parse error
     */
    static public TransferSettings parse(Context context, String json) throws JSONException {
        json = DecryptData(context, json);
        // parse json data
        JSONObject json_data = new JSONObject(json);
        // parse settings
        TransferSettings ts = new TransferSettings();
        ts.ip1 = json_data.getString("");
        ts.ip2 = json_data.getString("");
        ts.port = json_data.getString("port");
        ts.user = json_data.getString("user");
        ts.password = json_data.getString("password");
        ts.imei = json_data.getString("imei");
        // return
        return ts;
    }

    /**
     * @param context to use
     * @return new object
     */
    public static TransferSettings LoadFromApp(Context context) {
        TransferSettings ts = new TransferSettings();
        ts.ip1 = Settings.getServerIP1(context);
        ts.ip2 = Settings.getServerIP2(context);
        ts.port = Settings.getServerPort(context);
        ts.user = Settings.getServerUser(context);
        ts.password = Settings.getServerPass(context);
        ts.imei = Settings.getIMEI(context);
        return ts;
    }

    /**
     * Update App settings
     * 
     * @param context Android context
     */
    public void UpdateSettings(Context context) {
        // update new settings
        Settings.setServerIP1(context, ip1);
        Settings.setServerIP2(context, ip2);
        Settings.setServerPort(context, port);
        if (!TextUtils.isEmpty(user)) {
            Settings.setServerUser(context, user);
        }
        if (!TextUtils.isEmpty(password)) {
            Settings.setServerPass(context, password);
        }
        Settings.setIMEI(context, imei);
    }

    /**
     * Decrypt json data
     * 
     * @param context to use
     * @param json received json data
     * @return plain text json data
     * @throws JSONException decrypt error
     */
    private static String DecryptData(Context context, String json) throws JSONException {
        try {
            // get values
            byte[] iv = new byte[] {};
            byte[] key = new byte[] {};
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("");
            // init decryption
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] plainTextBytes = cipher.doFinal(Base64.decode(json, Base64.DEFAULT));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // some error
            XLog.e(context, LogType.JSON, e);
            throw new JSONException(e.getMessage());
        }
    }

}
