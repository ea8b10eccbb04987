// Stand-in for the web services the remote download and the toll declaration call over HTTP; one small HTTP server on
// the loopback address that answers by path and keeps every request it got (received).
//  - .../InternetCheck.php (HttpComm.internetCheck, org.apache.http DefaultHttpClient): the upload URL on the asked
//    host, followed by CR LF.
//  - .../Tele.php (HttpRemoteAuthentication.postResponse): the next of teleAnswers, "DONE" once they are used up.
//  - .../Android.txt, .../DDT_version.php (DDISoftwareUpdates): androidVersion, ddiVersion (404 while null; a
//    ddiVersion is read as two letters and hex digits, e.g. "DT0001A0", and a higher one than the box's starts the
//    firmware update, which DigidownBox does not play).
//  - .../IrDeklaration.asmx (DeklarationThread, OkHttp, SOAPAction header): 401 with a Basic challenge until the
//    request carries Basic soapUser:soapPassword; GetEmptyImage answers emptyImageResult and emptyImage in base64,
//    PutDeklImage keeps the decoded image in declarations and answers putDeklImageResult.
//  - .../filecontents?path=... (VersionInfoActivity, the version wiki): the markdown file of stubs/devices/wiki named
//    by the last part of the path parameter (the version list, Version-<version>.md), 404 for any other.
//  - /connect/token (ProtocolHandler.evalOAuthToken, the token service): a new Bearer token for a client-credentials
//    form with a client_secret; 400 without one.
//  - /api/dddfiles/company/upload (SendRemotedownloadResultToVialoApi): keeps the multipart's ProjectId and DDD file
//    in dddFiles; 401 without a Bearer token that /connect/token issued.
// Tele.php, the update files and the last three are https:// in the code: startTls(443) serves the same over TLS with
// the key of -Djavax.net.ssl.keyStore (the dispatch-server stand-in's, whose certificate names these hosts).
//
// The remote-download hosts are written into the code, and DefaultHttpClient ignores the JVM's proxy settings, so a
// run reaches this server through the hosts file beside this class: the test JVM starts with
// -Djdk.net.hosts.file=<this directory>/hosts and the test calls WebServices.start(80), or startTls(443) for the https://
// ones (ports below 1024 need root or CAP_NET_BIND_SERVICE). The toll service URL comes from
// Settings lsva_declaration_service_url: a test sets it to "http://localhost:" + port() (any port). stop() when done.
package ch.dornevik.stub.devices;

import ch.dornevik.stub.server.DispatchServer;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;

public class WebServices {

    public record Request(String method, String uri, String host, String soapAction, String authorization, String body) {
    }

    public record DddFile(String projectId, String name, byte[] data) {
    }

    private static final File WIKI = new File("stubs/devices/wiki");

    private static final String SOAP_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final String SOAP_END = "</soap:Body></soap:Envelope>";

    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    public final Queue<String> teleAnswers = new ConcurrentLinkedQueue<>();
    public volatile String androidVersion = null;
    public volatile String ddiVersion = null;
    public volatile String soapUser = "";
    public volatile String soapPassword = "";
    public volatile String emptyImageResult = "OKAY";
    public volatile byte[] emptyImage = new byte[0];
    public volatile String putDeklImageResult = "OKAY";
    public final List<byte[]> declarations = Collections.synchronizedList(new ArrayList<>());
    public final List<DddFile> dddFiles = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final HttpServer server;

    private WebServices(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebServices start(int port) throws IOException {
        return new WebServices(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public static WebServices startTls(int port) throws IOException, NoSuchAlgorithmException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        return new WebServices(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Headers headers = exchange.getRequestHeaders();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String host = headers.getFirst("Host");
        String soapAction = headers.getFirst("SOAPAction");
        String authorization = headers.getFirst("Authorization");
        received.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), host, soapAction,
                authorization, body));

        if (path.endsWith("/InternetCheck.php")) {
            reply(exchange, 200, "http://" + host + "/phone_app/DigidownApp.php\r\n");
        } else if (path.endsWith("/Tele.php")) {
            String answer = teleAnswers.poll();
            reply(exchange, 200, answer == null ? "DONE" : answer);
        } else if (path.endsWith("/Android.txt") && androidVersion != null) {
            reply(exchange, 200, androidVersion);
        } else if (path.endsWith("/DDT_version.php") && ddiVersion != null) {
            reply(exchange, 200, ddiVersion);
        } else if (path.endsWith("/IrDeklaration.asmx")) {
            String credentials = soapUser + ":" + soapPassword;
            String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1));
            if (!expected.equals(authorization)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"IrDeklaration\"");
                reply(exchange, 401, "");
            } else if (soapAction != null && soapAction.contains("GetEmptyImage")) {
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                reply(exchange, 200, SOAP_START + "<GetEmptyImageResponse><GetEmptyImageResult>"
                        + emptyImageResult + "</GetEmptyImageResult><Image>" + Base64.getEncoder().encodeToString(emptyImage)
                        + "</Image></GetEmptyImageResponse>" + SOAP_END);
            } else if (soapAction != null && soapAction.contains("PutDeklImage")) {
                int start = body.indexOf("<Image>") + "<Image>".length();
                declarations.add(Base64.getMimeDecoder().decode(body.substring(start, body.indexOf("</Image>"))));
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                reply(exchange, 200, SOAP_START + "<PutDeklImageResponse><PutDeklImageResult>"
                        + putDeklImageResult + "</PutDeklImageResult></PutDeklImageResponse>" + SOAP_END);
            } else {
                reply(exchange, 500, "");
            }
        } else if (path.endsWith("/filecontents")) {
            String page = form(exchange.getRequestURI().getRawQuery()).getOrDefault("path", "");
            File file = new File(WIKI, page.substring(page.lastIndexOf('/') + 1));
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readString(file.toPath()) : "");
        } else if (path.equals("/connect/token")) {
            Map<String, String> form = form(body);
            if (!"client_credentials".equals(form.get("grant_type")) || form.getOrDefault("client_secret", "").isEmpty()) {
                reply(exchange, 400, "{\"error\":\"invalid_client\"}");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
            }
        } else if (path.equals("/api/dddfiles/company/upload")) {
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                reply(exchange, 401, "");
            } else {
                keepDddFile(headers.getFirst("Content-Type"), raw);
                reply(exchange, 200, "");
            }
        } else {
            reply(exchange, 404, "");
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** The form fields ProjectId and DddFiles (with its file name) of a multipart body. */
    private void keepDddFile(String contentType, byte[] raw) {
        String projectId = null;
        String name = null;
        byte[] data = null;
        for (String[] part : DispatchServer.multipartParts(raw, contentType)) {
            String partHeaders = part[0];
            String content = part[1];
            if (partHeaders.contains("name=\"ProjectId\"")) {
                projectId = content;
            } else if (partHeaders.contains("name=\"DddFiles\"")) {
                name = partHeaders.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        dddFiles.add(new DddFile(projectId, name, data));
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
