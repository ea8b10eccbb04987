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
//
// The remote-download hosts are written into the code, and DefaultHttpClient ignores the JVM's proxy settings, so a
// run reaches this server through the hosts file beside this class: the test JVM starts with
// -Djdk.net.hosts.file=<this directory>/hosts and the test calls WebServices.start(80) (port 80 needs root or
// CAP_NET_BIND_SERVICE). The toll service URL comes from Settings lsva_declaration_service_url: a test sets it to
// "http://localhost:" + port() (any port). stop() when done.
package ch.dornevik.stub.devices;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WebServices {

    public record Request(String method, String uri, String host, String soapAction, String authorization, String body) {
    }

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

    private final HttpServer server;

    private WebServices(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebServices start(int port) throws IOException {
        return new WebServices(port);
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
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
        } else {
            reply(exchange, 404, "");
        }
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
