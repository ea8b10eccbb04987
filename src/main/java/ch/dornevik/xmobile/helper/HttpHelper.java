/*
 * Builds OkHttp GET, PUT and POST calls with JSON, single-image and multi-part bodies, and queues
 * them to run in the background. The short public overloads log the URL and pass on a fixed
 * 3-second timeout. The timeout overloads pick a client, build a request and hand both to the
 * private sendRequest, which returns at once, so results arrive only through the caller's
 * Callback. The static user and password set through the setters are shared by every request. When
 * the user is empty, requests carry no extra headers; otherwise they get a Basic Authorization
 * header and a DeviceId header from Settings.
 */
package ch.dornevik.xmobile.helper;

import android.content.Context;

import ch.dornevik.xmobile.module.general.enums.Project;
import ch.dornevik.xmobile.module.log.XLog;
import ch.dornevik.xmobile.module.log.enums.LogType;
import ch.dornevik.xmobile.transfer.Settings;

import java.io.File;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Shared by all threads and all calls. It stays null until setServerAutUser is called, and
     * StringUtils.isEmpty treats null and "" alike, so either one turns authentication off.
     */
    private static String serverAutUser;
    private static String serverAutPass;

    public static String getServerAutUser() {
        return serverAutUser;
    }

    public static void setServerAutUser(String serverAutUser) {
        HttpHelper.serverAutUser = serverAutUser;
    }

    public static String getServerAutPass() {
        return serverAutPass;
    }

    public static void setServerAutPass(String serverAutPass) {
        HttpHelper.serverAutPass = serverAutPass;
    }

    /**
     * Logs the URL at JSON level, then sends a GET with the 3-second default. OkHttp delivers the
     * response or failure to the callback on its own worker thread, not on the caller's thread.
     */
    public static void sendRequest(String url, Callback callback, Context context){
        XLog.i(context, LogType.JSON, url);
        sendRequest(url,callback, 3, context);
    }

    public static void sendPutRequest(String url, Callback callback, JSONObject json, Context context){
        XLog.i(context, LogType.JSON, url);
        sendPutRequest(url, callback, json,3, context);
    }

    public static void sendPostRequest(String url, Callback callback, JSONObject json, Context context){
        XLog.i(context, LogType.JSON, url);
        sendPostRequest(url, callback, json,3, context);
    }

    public static void sendPostRequest(String url, Callback callback, File file, Context context){
        XLog.i(context, LogType.JSON, url);
        sendPostRequest(url, callback, file, 3, context);
    }

    /**
     * The scanned files become JPEG form parts followed by the JSON array as a final part, and the
     * whole body is sent by POST.
     */
    public static void sendDocumentScannerRequest(String url, Callback callback, ArrayList<File> files, JSONArray scannerFilesInfo, Context context){
        XLog.i(context, LogType.JSON, url);
        sendFileFormRequest(url, callback, files, scannerFilesInfo,3, context);
    }

    /**
     * put selects PUT instead of POST for the same multi-part body of image files plus one JSON
     * part.
     */
    public static void sendWorkshopDamageRequest(String url, Callback callback, boolean put, ArrayList<File> files, JSONObject json, Context context){
        XLog.i(context, LogType.JSON, url);
        sendFileFormRequest(url, callback, put, files, json, 3, context);
    }

    public static void sendRequest(String url, Callback callback, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds, context),
                getGetRequest(url, context), callback);
    }

    /**
     * Unlike the other senders, this skips the project proxy rule and the stored credentials. It
     * always uses the default client and sends only the Authorization header built from the given
     * user and pw, with no DeviceId header.
     */
    public static void sendMinimalAuthorizedGetRequest(String url, String user, String pw, Callback callback, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds), getMinimalAuthorizedGetRequest(url, getCredentials(user,pw)), callback);
    }

    public static void sendPutRequest(String url, Callback callback, JSONObject json, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds, context),
                getPutRequest(url, getRequestBody(json), context),callback);
    }

    public static void sendPostRequest(String url, Callback callback, JSONObject json, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds, context), getPostRequest(url, getRequestBody(json), context), callback);
    }

    public static void sendPostRequest(String url, Callback callback, File file, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds, context), getPostRequest(url, getRequestBody(file), context), callback);
    }

    public static void sendFileFormRequest(String url, Callback callback, ArrayList<File> files, JSONArray scannerFilesInfo, int timeoutInSeconds, Context context){
        sendRequest(getOkHttpClient(timeoutInSeconds, context), getPostRequest(url, getRequestBody(files, scannerFilesInfo), context), callback);
    }

    public static void sendFileFormRequest(String url, Callback callback, boolean put, ArrayList<File> files, JSONObject data, int timeoutInSeconds, Context context){
        // Only the chosen branch of the conditional runs, so the multi-part body is built once.
        sendRequest(getOkHttpClient(timeoutInSeconds, context),
                put ? getPutRequest(url, getRequestBody(files, data), context) :
                        getPostRequest(url, getRequestBody(files, data), context), callback);
    }

    /**
     * enqueue schedules the call and returns at once; network errors reach callback.onFailure
     * instead of being thrown here.
     */
    private static void sendRequest(OkHttpClient okHttpClient, Request request, Callback callback){
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Decided per call. For Project.HUNN the client bypasses any system proxy with Proxy.NO_PROXY;
     * for other projects the builder's default proxy selection applies. A new client is built for
     * every request, so calls share no connection pool.
     */
    private static OkHttpClient getOkHttpClient(int timeoutInSeconds, Context context){
        //HUNN connects without proxy
        return Settings.getProject(context) == Project.HUNN ?
                getOkHttpClientWithoutProxy(timeoutInSeconds) :
                getOkHttpClient(timeoutInSeconds);
    }

    /**
     * The same value limits both the connect time and each read; the write timeout keeps OkHttp's
     * default.
     */
    private static OkHttpClient getOkHttpClient(int timeoutInSeconds){
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient getOkHttpClientWithoutProxy(int timeoutInSeconds){
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();
    }

    /**
     * Serializes the whole JSONObject with toString. The charset in the media type makes OkHttp
     * encode the text as UTF-8.
     */
    private static RequestBody getRequestBody(JSONObject json){
        return RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString()
        );
    }

    /**
     * Wraps one file as a form part named "file" and labels it image/jpeg whatever its real
     * content. The file is read when the request body is written, not here.
     */
    private static RequestBody getRequestBody(File file){
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
    }

    /**
     * All images and the trailing JSON part share the field name "file"; the JSON part differs
     * only by its filename json.json and its media type. An empty list still gives a body with
     * just the JSON part.
     */
    private static RequestBody getRequestBody(ArrayList<File> files, JSONArray scannerFilesInfo){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for(File file : files){
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        builder.addFormDataPart("file", "json.json", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), scannerFilesInfo.toString()));
        return builder.build();

    }

    /**
     * Same layout as the scanner body, but the final part holds a JSONObject.
     */
    private static RequestBody getRequestBody(ArrayList<File> files, JSONObject data){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for(File file : files){
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        builder.addFormDataPart("file", "json.json", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString()));
        return builder.build();
    }

    private static Request getMinimalAuthorizedGetRequest(String url, String authCred){
        return new Request.Builder()
                .header("Authorization", authCred)
                .url(url)
                .build();
    }

    /**
     * Example: with user "u" and password "p", the Authorization header is "Basic dTpw", which is
     * Base64 of "u:p". The DeviceId header is the int from Settings written in decimal.
     */
    private static Request getGetRequest(String url, Context context){
        return StringUtils.isEmpty(serverAutUser) ?
                new Request.Builder()
                        .url(url)
                        .build() :
                new Request.Builder()
                        .header("Authorization", getCredentials())
                        .header("DeviceId", Integer.toString(Settings.getDeviceId(context)))
                        .url(url)
                        .build();
    }

    /**
     * Follows the same authentication rule as the GET builder; only the method and the body
     * differ.
     */
    private static Request getPostRequest(String url, RequestBody requestBody, Context context){
        return StringUtils.isEmpty(serverAutUser) ?
                new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build() :
                new Request.Builder()
                        .header("Authorization", getCredentials())
                        .header("DeviceId", Integer.toString(Settings.getDeviceId(context)))
                        .url(url)
                        .post(requestBody)
                        .build();
    }

    private static Request getPutRequest(String url, RequestBody requestBody, Context context){
        return StringUtils.isEmpty(serverAutUser) ?
                new Request.Builder()
                        .url(url)
                        .put(requestBody)
                        .build() :
                new Request.Builder()
                        .header("Authorization", getCredentials())
                        .header("DeviceId", Integer.toString(Settings.getDeviceId(context)))
                        .url(url)
                        .put(requestBody)
                        .build();
    }

    /**
     * The two-argument Credentials.basic encodes with ISO-8859-1.
     */
    private static String getCredentials(){
        return Credentials.basic(getServerAutUser(), getServerAutPass());
    }

    /**
     * Encodes with the platform default charset, which is UTF-8 on Android. Non-ASCII credentials
     * can therefore encode differently here than in the stored-credential variant.
     */
    public static String getCredentials(String user, String pw){
        return Credentials.basic(user, pw, Charset.defaultCharset());
    }
}
