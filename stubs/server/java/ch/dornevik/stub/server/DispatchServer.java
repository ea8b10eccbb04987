// Stand-in for the dispatch server that xmobile talks to (the real one is not part of this project).
// One port carries both the socket protocol (threads/socket/ProtocolHandler, SocketHandler) and the
// HTTP JSON API (json/protocols, helper/HttpHelper); the app finds it through its settings
// serverip1/serverport. It binds 127.0.0.1 only.
//
// Run:  java -cp gson-2.10.1.jar stubs/server/java/ch/dornevik/stub/server/DispatchServer.java <port> <dataDir> [pushDir]
// In tests: DispatchServer.start(0, dataDir, logFile), getPort(), push...(), getReceived(), close(),
// setLoginResult(result), dropBeforeAcknowledge(type).
//
// First bytes of a connection: 0x16 -> TLS (the JDK's, with the key of javax.net.ssl.keyStore, see README),
// then the same inside; "GET ", "POST", "PUT " -> one HTTP/1.1 exchange; anything else -> socket protocol.
//
// Socket protocol (protocol version 1.06.02, so every version gate of the app is open):
//  - answers the initialization package (result 0, server time, version) and pushes the device id;
//  - decodes each package of the app by the specs in CLIENT below and writes one line per package to the
//    log: "0x09 Login {decoded fields}" (file bytes as their length); the app's acknowledges of pushed
//    packages are logged as "0xC8 Acknowledge {...}";
//  - acknowledges it with the extra data ProtocolHandler reads after the acknowledge (see answer());
//  - pushes packages given by push...() or by JSON files in pushDir (one package per file, polled every
//    second, renamed to *.sent afterwards). Such a file is the JSON object of the package plus
//    "package": "Settings" | "Message" | "MessageAttachment" | "Order" | "DispoTour" | "OrderFile" |
//    "RDLRequest" | "Efforts" | "OrderTypes" | "DispoEfforts" | "DispoTimes". Field names are those of the
//    PUSH specs below, in ProtocolHandler's reading order; a missing field is sent as 0, false, "" or the
//    current time. Date fields: "yyyy-MM-dd HH:mm:ss" (UTC). File contents ("data"): base64. "command": ADD,
//    UPDATE, DELETE or their number.
//
// HTTP: the answer is the app's envelope {success, data, version, message}. Path -> data file rule:
//   the path's segments joined with '_', each segment that holds a digit written as 'x', plus ".json"
//   in dataDir; the query is ignored. /Zeiterfassung/Personal/7 -> Zeiterfassung_Personal_x.json,
//   /Baustellen/3/AushubDocs -> Baustellen_x_AushubDocs.json. The file holds the "data" value.
//   POST appends the body to that path's list (a path ending in /Add: to the list of the path before
//   it, and the new row gets an Id and a Nummer where it has none; a path whose data is one object keeps
//   it), PUT replaces the path's data, or for /{list}/{id}[/...] sets its fields in the row of that Id in
//   /{list} (e.g. /Baustellen/11/AushubStatus) and answers that row; both in memory only, answer the stored
//   body and are logged as "POST /path {body}".
//   /File/{nr} serves a file uploaded in a multipart POST, or dataDir/File/{nr}_{name}.
//   /Lsva/License/... always refuses: it is the licence server.
package ch.dornevik.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

public class DispatchServer implements Closeable {

    private static final int PROTOCOL_VERSION = 0x1620; // "1.06.02"
    private static final int DEVICE_ID = 1;             // given to a device that identifies by IMEI
    private static final int RDL_DAYS = 90;             // the app's own default for the request

    // Spec language: "name:T" with T = b byte, z bool, h Int16, i Int32, f float, s string, d DateTime,
    // v 7-bit varint, x varint length + bytes; "name:T*8" eight values, "name:T*b" a byte count and values;
    // "name:C[ ... ]" a count of type C and that many items; "?name{ ... }" only if name is not 0,
    // "?name=1,2{ ... }" / "?name!=3{ ... }" only if name is / is not one of the values.
    private static final Map<Integer, String[]> CLIENT = new HashMap<>();
    private static final Map<String, String[]> PUSH = new HashMap<>();
    private static final String FILES = "files:i[ name:s data:x ]";

    static {
        client(0x06, "Initialization", "flag:b ?flag{ imei:s } ?flag=0{ deviceId:v } geraeteVersion:b profilVersion:b"
                + " appVersion:h platform:b timeZone:b roaming:z signal:b protocolVersion:h b1:b versionLeistungen:b"
                + " b2:b b3:b b4:b versionAuftragsarten:b b99:b");
        client(0x01, "GPS", "start:d locations:b[ dSec:v zero:b latitude:i longitude:i direction:h knots:h ]");
        client(0x0B, "ErrorMessage", "messages:b[ time:d text:s ]");
        client(0x09, "Login", "vehicleNr:s zero:s time:d");
        client(0x0A, "TimeRecording", "time:d timeType:b projectNr:i personNr:i timeTypeNr:i latitude:f longitude:f gpsTime:d");
        client(0x02, "Message", "time:d subject:s text:s numberOfAttachments:b");
        client(0x0D, "MessageAttachment", "messageNr:i name:s data:x");
        client(0x1F, "OrderCopy", "copiedFromOrderNr:i constructionAreaId:i");
        client(0x0E, "OrderState", "orderNr:i state:b time:d ride:b latitude:f longitude:f gpsTime:d");
        client(0xCA, "OrderFile", "orderNr:i fileType:b fileAction:b note:s orderFinish:z name:s data:x");
        client(0x26, "OrderAdd", "mandatorNr:i orderVariantNr:i vehicleNr:i trailerNr:i personNr:i date:d timeFrom:d"
                + " timeTo:d contactName:s contactPhone:s note:s sendToDevice:z proMobileCard:z customerNr:i"
                + " constructionAreaId:i loadAddressOrigin:s loadAddressNrOriginCode:s loadNr:i loadName:s loadName2:s"
                + " loadStreet:s loadZip:s loadCity:s loadCountry:s unloadAddressOrigin:s unloadAddressNrOriginCode:s"
                + " unloadNr:i unloadName:s unloadName2:s unloadStreet:s unloadZip:s unloadCity:s unloadCountry:s"
                + " dumpNr:i materialTypeNr:i materialOnCustomer:z efforts:i[ nr:i quantity:f note:s ]"
                + " skips:i[ movementType:s skipId:i note:s materialToCustomer:z ]");
        client(0xCC, "DispoFile", "stationId:i fileType:b fileAction:b note:s name:s data:x");
        client(0x21, "DispoStationState", "stationId:i state:b time:d");
        client(0x18, "RDLRequest", "vehicle:s");
        client(0x19, "RDLResult", "result:i type:i info:s time:d hasFile:z ?hasFile{ name:s data:x }");
        client(0x20, "OrderRide", "orderNr:i rideNr:i startTime:d endTime:d quantity:f deliveryNoteNr:s note:s orderEffortServerId:i");
        client(0x22, "StorageMovement", "type:b time:d storageArea:i product:i order:i quantity:f");
        client(0x0C, "ReadConfirmation", "messageNr:i");
        client(0x11, "Roaming", "state:b time:d");
        client(0xCB, "OrderEfforts", "orderNr:i time:d efforts:b[ idServer:i positionNr:h nr:i title:s unit:s"
                + " additionalText:s quantity:f note:s dumpNr:i materialNr:i materialOnCustomer:z ]");
        client(0x27, "OrderChanges", "orderNr:i actualStartTime:d actualEndTime:d proMobil1326:z km:i"
                + " signatureConditionally:z signatureCustomerNotPresent:z signatureReceivingRefused:z signatureDriveOn:z"
                + " signatureDriveOnId:h signatureNote:s copyInvoice:z copyInvoiceEmailAddress:s signaturePending:z"
                + " evaluation1344:s trailerNr:h");
        // 0x17 depends on the project; decoded by the project number of the last pushed settings.
        client(0x17, "OrderQuantityChanges", "orderNr:i ?project=1023{ numberOfMovements1023:h orderQuantity1023:f"
                + " orderQuantityTotal1023:f effortQuantity:f lsvaKm1023:i } ?project=1024{ dumpNr1024:i deliveryNoteNr1024:s }"
                + " ?project=1088{ deliveryNote1088:s }");
        client(0x1D, "OrderNotes", "orderNr:i driverNote:s driverInternalNote:s");
        client(0x1E, "ConstructionAreasRequest", "stationId:i");
        client(0x23, "OrderSkips", "orderSkipId:i skip2Nr:s");
        client(0x28, "DispoChanges", "stationId:i signatureConditionally:z signatureCustomerNotPresent:z"
                + " signatureReceivingRefused:z signatureNote:s signaturePending:z copyInvoice:z copyInvoiceEmailAddress:s");
        client(0xCE, "DispoTimes", "tourId:i times:b[ stationId:i type:i startTime:d endTime:d note:s ]");
        client(0xCD, "OrderTimes", "orderNr:i times:b[ rideNr:i type:i startTime:d endTime:d note:s ]");
        client(0xCF, "DispoEfforts", "dispoOrderServerId:i time:d efforts:b[ serverId:i position:h nr:i title:s unit:s"
                + " text:s quantity:f note:s ]");
        client(0xD0, "PackageItemControl", "orderNr:i time:d orderOrigin:i controls:b[ serverId:i nr:h packageItemNr:i"
                + " quantityDelivered:f quantityReturned:f quantityDeliveredEdited:z note:s ]");
        client(0x1B, "Absence", "driverNr:h timeType:h start:d end:d timeExists:z note:s " + FILES);
        client(0x24, "Expense", "personNr:h type:i time:d quantity:f valuation:f amount:f note:s " + FILES);
        client(0x2B, "Tank", "nr:i vehicleNr:i date:d km:i rapportNr:s bookingText:s costTypeNr:i tankstationNr:i"
                + " quantity:f amount:f " + FILES);
        client(0x29, "WorkshopDamage", "nr:i vehicleNr:i title:s note:s repairType:s repairTypes:s km:i");
        client(0x2A, "AddressCoordinates", "addressId:i type:i longitude:f latitude:f");
        client(0xC9, "KeepAlive", "");

        push("Message", 0x66, "nr:i time:d subject:s text:s author:s readConfirmation:b numberOfAttachments:b");
        push("MessageAttachment", 0x71, "messageNr:i name:s data:x");
        push("OrderFile", 0xCA, "orderNr:i command:b fileAction:b name:s data:x");
        push("RDLRequest", 0x78, "downloadTypes:s");
        push("Efforts", 0x77, "version:b efforts:h[ nr:i title:s unit:s text:s orderTypes:s ]");
        push("OrderTypes", 0x7A, "version:b orderTypes:h[ code:s name:s repeatable:z withDeliveryNote:z"
                + " effortsEditable:z effortsAddable:z quantityEditable:z additionalTextEditable:z sortEditable:z unused:z ]");
        push("DispoEfforts", 0xCF, "dispoOrderServerId:i efforts:b[ serverId:i position:h nr:i title:s unit:s text:s"
                + " quantity:f note:s ]");
        push("DispoTimes", 0xCE, "tourId:i times:b[ stationId:i type:i startTime:d endTime:d note:s ]");
        push("Order", 0x75, "command:b nr:i ?command!=3{ type:s customerNr:i customerName1:s customerName2:s"
                + " customerStreet:s customerCountry:s customerZip:s customerPlace:s customerContactPerson:s"
                + " customerContactPhone:s customerAddressType:h customerLatitude:f customerLongitude:f customerLanguage:s"
                + " plannedStartTime:d plannedEndTime:d executionStartTime:s executionEndTime:s actualStartTime:d"
                + " actualEndTime:d constructionAreaOrObject:b ?constructionAreaOrObject{ constructionAreaId:i"
                + " constructionAreaNr:s constructionAreaDescription:s constructionAreaStreet:s constructionAreaCountry:s"
                + " constructionAreaZip:s constructionAreaPlace:s constructionCustomerReference:s"
                + " constructionAreaCostCenter:i constructionAreaContactPerson:s constructionAreaContactPhone:s"
                + " constructionAreaLatitude:s constructionAreaLongitude:s constructionAreaTextlines:s*4"
                + " constructionAreaAddressType:h }"
                + " dumpNr:i dumpDescription:s dumpName1:s dumpName2:s dumpStreet:s dumpZip:s dumpPlace:s dumpCountry:s"
                + " dumpAddressType:h dumpLatitude:f dumpLongitude:f"
                + " loadAddressExists:z ?loadAddressExists{ loadName1:s loadName2:s loadStreet:s loadCountry:s loadZip:s"
                + " loadPlace:s loadLatitude:f loadLongitude:f loadContactPerson:s loadContactPhone:s loadAddressType:h"
                + " loadAddressId:i }"
                + " unloadName1:s unloadName2:s unloadStreet:s unloadCountry:s unloadZip:s unloadPlace:s unloadLatitude:f"
                + " unloadLongitude:f unloadContactPerson:s unloadContactPhone:s unloadAddressType:h unloadAddressId:i"
                + " routeNr:i routeText:s routeDescription1:s routeDescription2:s"
                + " skipOrder:z ?skipOrder{ skipNr:s skipType:s skipTypeDescription:s numberOfSkips:b skipMovementType:s }"
                + " orderSkips:b[ movementType:s orderSkipId:i skipId:i skipNr:s skipDescription:s skipType:s skipVolume:f"
                + " skipWithNr:z skip2Nr:s dumpNr:i dumpDescription:s dumpName1:s dumpName2:s dumpStreet:s dumpZip:s"
                + " dumpCity:s dumpContactPerson:s dumpAddressType:h dumpLatitude:f dumpLongitude:f materialNr:i"
                + " materialDescription:s materialUnit:s materialToCustomer:z loadId:i loadNr:h loadName:s loadStreet:s"
                + " loadZip:s loadCity:s loadInterimStorage:z loadStorageCode:s loadStorageName:s loadAddressType:h"
                + " loadLatitude:f loadLongitude:f unloadId:i unloadNr:h unloadName:s unloadStreet:s unloadZip:s"
                + " unloadCity:s unloadInterimStorage:z unloadStorageCode:s unloadStorageName:s unloadAddressType:h"
                + " unloadLatitude:f unloadLongitude:f note:s movementPriority:h skipLocationAddressType:h"
                + " skipLocationId:i skipLocationLatitude:f skipLocationLongitude:f ]"
                + " text:s*b driverNote:s driverInternalNote:s"
                + " efforts:b[ idServer:i positionNr:h nr:i title:s unit:s additionalText:s quantity:f dumpNr:i note:s"
                + " orderSkipId:i materialNr:i materialOnCustomer:z effortFromVehicle:z groupNr:i dumpInput:z ]"
                + " ?command=1{ states:i[ ride:h time:d state:h ] rides:i[ nr:h startTime:d endTime:d deliveryNoteNr:s"
                + " quantity:f orderEffortServerId:i ] }"
                + " attachments:i[ name:s data:x note:s ]"
                + " vehicleExists:z ?vehicleExists{ vehicleNr:h vehicleDescription:s vehiclePoliceNr:s"
                + " vehicleInventoryNr:s vehicleType:s }"
                + " trailerExists:z ?trailerExists{ trailerNr:h trailerDescription:s trailerPoliceNr:s }"
                + " driverExists:z ?driverExists{ driverNr:h driverForename:s driverName:s driverSignature:s"
                + " coDriverName:s coDriver2Name:s }"
                + " packageItems:i[ serverId:i nr:i mark:s quantity:f packageItemNr:h productTitle:s weight:f volume:f"
                + " loadingMeter:f pallet:f quantityCustom:f note:s artikelNr:s basiseinheit:s kommentar:s ladenOk:z"
                + " abladenOk:z ]"
                + " packageItemControls:i[ serverId:i nr:i packageItemNr:h quantityDelivered:f quantityReturned:f"
                + " note:s quantityDeliveredEdited:z ]"
                + " repeat:z materialDescription:s materialUnit:s chargingOfCustomer:z payload:s*8 printLoadTimes:z"
                + " printUnloadTimes:z km:i copyInvoice:z copyInvoiceEmailAddress:s mandatorNr:i mandatorDescription:s"
                + " resonsiblePerson:s evaluation1344:s"
                + " project:i ?project=1023{ dumpDescription1023:s materialtypeDescription1023:s"
                + " materialtypeUnitDescription1023:s vehicleType1023:s specialAddition1023:s numberOfMovements1023:h"
                + " orderQuantityUnit1023:s orderQuantity1023:i orderQuantityTotal1023:i withoutDump1023:b"
                + " startTime1023:d endTime1023:d mwstNr1023:s }"
                + " ?project=1024{ dumpNr1024:i chargingOfCustomer:z } ?project=1029{ numberOfAxis1029:b }"
                + " ?project=1120{ reference1120:s executionText:s payload1743:s } ?project=1947{ purchaser1947:s }"
                + " ?project=1014{ materialDescription1014:s dumpContent1014:i weighing1014:z }"
                + " ?project=1091{ vehicleGroupDescription1091:s } ?project=1326{ proMobil1326:z }"
                + " ?project=1387{ executionText:s } ?project=1743{ payload1743:s } }");
        push("DispoTour", 0x7B, "tourId:i command:b ?command=1,2{ nr:i name:s time:d driverNr:h driver:s trailerNr:h"
                + " trailer:s unloadtime:d state:h stations:h[ stationId:i position:h movementType:s"
                + " dispoOrderServerId:i station:h name:s name2:s street:s zip:s place:s country:s phone:s time:d state:h"
                + " copyInvoice:z copyInvoiceEmailAddress:s"
                + " serverId:i nr:i customerNr:i customerName:s customerName2:s customerStreet:s customerZip:s"
                + " customerCity:s customerCountry:s loadName:s loadName2:s loadStreet:s loadZip:s loadCity:s"
                + " loadCountry:s loadPhone:s unloadName:s unloadName2:s unloadStreet:s unloadZip:s unloadCity:s"
                + " unloadCountry:s unloadPhone:s purchaser:s dossier:s deliveryNoteNr:s loadInfo:s*5 unloadInfo:s*5"
                + " loadDate:d loadTime:s unloadDate:d unloadTime:s note:s additionalNote:s*7 weight:f volume:f"
                + " loadingMeter:f pallets:i"
                + " efforts:b[ serverId:i nr:h position:i title:s unit:s text:s quantity:f note:s ]"
                + " files:i[ name:s data:x note:s ]"
                + " packageItems:i[ serverId:i nr:i mark:s quantity:f packageItemNr:h productTitle:s weight:f volume:f"
                + " loadingMeter:f pallet:f quantityCustom:f note:s ]"
                + " packageItemControls:i[ serverId:i nr:i packageItemNr:h quantityDelivered:f quantityReturned:f"
                + " note:s quantityDeliveredEdited:z ]"
                + " goods:b[ mark:s count:i packaging:s description:s weight:f volume:f loadMeters:f ] ] }");
    }

    private static void client(int type, String name, String spec) {
        CLIENT.put(type, new String[]{name, spec});
    }

    private static void push(String name, int type, String spec) {
        PUSH.put(name, new String[]{String.valueOf(type), spec});
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final ServerSocket serverSocket;
    private final File dataDir;
    private final File pushDir;
    private final File logFile;
    private final boolean echo;
    private final List<String> received = new ArrayList<>();
    private final LinkedBlockingDeque<byte[]> pushes = new LinkedBlockingDeque<>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final Map<Integer, Object[]> uploads = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger numbers = new AtomicInteger(1001);
    private final Thread acceptThread;
    private volatile boolean closed;
    private volatile int project;
    private volatile int loginResult = 0;
    private final Set<Integer> dropOnce = ConcurrentHashMap.newKeySet();
    private int sequence = 0xC8;

    public DispatchServer(int port, File dataDir, File pushDir, File logFile, boolean echo) throws IOException {
        this.dataDir = dataDir;
        this.pushDir = pushDir;
        this.logFile = logFile;
        this.echo = echo;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "DispatchServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        if (pushDir != null) {
            Thread poller = new Thread(this::pollPushDir, "DispatchServer-pushdir");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); logFile may be null. */
    public static DispatchServer start(int port, File dataDir, File logFile) throws IOException {
        return new DispatchServer(port, dataDir, null, logFile, false);
    }

    public static void main(String[] args) throws Exception {
        File pushDir = args.length > 2 ? new File(args[2]) : null;
        DispatchServer server = new DispatchServer(Integer.parseInt(args[0]), new File(args[1]), pushDir,
                pushDir != null ? new File(pushDir, "received.log") : null, true);
        System.out.println("DispatchServer auf 127.0.0.1:" + server.getPort());
        server.acceptThread.join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The log lines so far: received packages, acknowledges of pushed packages, POST/PUT requests. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    /** The answer to the following logins (0x09): 0 ok, 1 vehicle inactive, 2 vehicle invalid. */
    public void setLoginResult(int result) {
        loginResult = result;
    }

    /** Closes the connection instead of acknowledging the next package of this type. */
    public void dropBeforeAcknowledge(int type) {
        dropOnce.add(type);
    }

    // ---------------------------------------------------------------- pushes

    /** Settings (0x65): each entry a key and its value, as ProtocolHandler.receiveSettingsPackage reads them. */
    public void pushSettings(Map<String, String> settings) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x65);
        out.write(nextSequence());
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            writeString(out, entry.getKey());
            writeString(out, entry.getValue());
            if (entry.getKey().equals("ProjektNr")) {
                project = Integer.parseInt(entry.getValue().trim());
            }
        }
        writeString(out, "ENDE");
        pushes.add(out.toByteArray());
    }

    public void pushMessage(JsonObject message) {
        push("Message", message);
    }

    public void pushMessageAttachment(JsonObject attachment) {
        push("MessageAttachment", attachment);
    }

    public void pushOrder(JsonObject order) {
        push("Order", order);
    }

    public void pushDispoTour(JsonObject dispoTour) {
        push("DispoTour", dispoTour);
    }

    public void pushOrderFile(JsonObject orderFile) {
        push("OrderFile", orderFile);
    }

    public void pushRemotedownloadRequest(String downloadTypes) {
        JsonObject request = new JsonObject();
        request.addProperty("downloadTypes", downloadTypes);
        push("RDLRequest", request);
    }

    /** A package as in a push file: its name in "package", its fields beside it. */
    public void push(JsonObject pkg) {
        String name = pkg.get("package").getAsString();
        if (name.equals("Settings")) {
            Map<String, String> settings = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : pkg.entrySet()) {
                if (!entry.getKey().equals("package")) {
                    settings.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            pushSettings(settings);
        } else {
            push(name, pkg);
        }
    }

    private void push(String name, JsonObject fields) {
        String[] spec = PUSH.get(name);
        int type = Integer.parseInt(spec[0]);
        JsonElement command = fields.get("command");
        if (command != null && command.isJsonPrimitive() && !command.getAsJsonPrimitive().isNumber()) {
            fields = fields.deepCopy();
            fields.addProperty("command", Arrays.asList("UNDEFINED", "ADD", "UPDATE", "DELETE").indexOf(command.getAsString()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        out.write(nextSequence());
        String[] tokens = tokens(spec[1]);
        encode(tokens, 0, fields, out);
        if (type == 0x7B || type == 0xCF || type == 0xCE) {
            out.write(~type & 0xFF);
        }
        pushes.add(out.toByteArray());
    }

    private synchronized int nextSequence() {
        sequence = sequence == 0xFE ? 0xC9 : sequence + 1;
        return sequence;
    }

    private void pollPushDir() {
        while (!closed) {
            File[] files = pushDir.listFiles((dir, name) -> name.endsWith(".json"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    try {
                        push(JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject());
                    } catch (Exception e) {
                        System.err.println(file + ": " + e);
                    }
                    file.renameTo(new File(file.getPath() + ".sent"));
                }
            }
            sleep(1000);
        }
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread thread = new Thread(() -> handle(socket), "DispatchServer-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println(e);
                }
            }
        }
    }

    private void handle(Socket socket) {
        try (socket) {
            InputStream raw = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            int first = raw.read();
            if (first == 0x16) {
                // TLS: the JDK's server side over this connection, given back the byte read; its key from
                // javax.net.ssl.keyStore
                Socket tls = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                        new ByteArrayInputStream(new byte[]{0x16}), true);
                raw = tls.getInputStream();
                out = tls.getOutputStream();
                first = raw.read();
            }
            if (first < 0) {
                return;
            }
            PushbackInputStream in = new PushbackInputStream(raw, 4);
            byte[] head = {(byte) first, 0, 0, 0};
            int length = 1;
            if (first == 'G' || first == 'P') {
                length += in.readNBytes(head, 1, 3);
            }
            in.unread(head, 0, length);
            String start = new String(head, 0, length, StandardCharsets.ISO_8859_1);
            if (start.equals("GET ") || start.equals("POST") || start.equals("PUT ")) {
                serveHttp(in, out);
            } else {
                serveProtocol(new DataInputStream(in), out);
            }
        } catch (IOException e) {
            // the app dropped the connection
        } finally {
            sockets.remove(socket);
        }
    }

    // ---------------------------------------------------------------- socket protocol

    private void serveProtocol(DataInputStream in, OutputStream out) throws IOException {
        boolean[] ended = {false};
        try {
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                if (type == 0x14) { // the initialization package starts with 0x14 before its type 0x06
                    type = in.readUnsignedByte();
                }
                if (type == 0xC8) {
                    int pushedType = in.readUnsignedByte();
                    int seq = in.readUnsignedByte();
                    log(String.format("0xC8 Acknowledge {\"type\":\"0x%02X\",\"seq\":%d}", pushedType, seq));
                    if (pushedType == 0x68) {
                        Thread pusher = new Thread(() -> sendPushes(out, ended), "DispatchServer-push");
                        pusher.setDaemon(true);
                        pusher.start();
                    }
                    continue;
                }
                int ack = in.readUnsignedByte();
                String[] spec = CLIENT.get(type);
                if (spec == null) {
                    log(String.format("0x%02X Unbekannt {}", type));
                    return;
                }
                JsonObject fields = new JsonObject();
                if (type == 0x17) {
                    fields.addProperty("project", project);
                }
                decode(tokens(spec[1]), 0, in, fields);
                if (type == 0x17) {
                    fields.remove("project");
                }
                int trailer = in.readUnsignedByte();
                log(String.format("0x%02X %s %s", type, spec[0], gson.toJson(fields)));
                if (trailer != (~type & 0xFF)) {
                    log(String.format("0x%02X %s {\"error\":\"trailer 0x%02X\"}", type, spec[0], trailer));
                    return;
                }
                if (dropOnce.remove(type)) {
                    return;
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(0xC8);
                reply.write(type);
                reply.write(ack);
                answer(type, fields, reply);
                synchronized (out) {
                    out.write(reply.toByteArray());
                    out.flush();
                }
            }
        } finally {
            ended[0] = true;
        }
    }

    /** Extra data after the acknowledge, as ProtocolHandler reads it. */
    private void answer(int type, JsonObject fields, ByteArrayOutputStream reply) {
        switch (type) {
            case 0x06:
                reply.write(0); // result: ok
                writeDateTime(reply, LocalDateTime.now(ZoneOffset.UTC));
                writeInt16(reply, PROTOCOL_VERSION);
                int deviceId = fields.get("flag").getAsInt() != 0 ? DEVICE_ID : fields.get("deviceId").getAsInt();
                reply.write(0x68); // the device id, which the app waits for before it sends anything
                reply.write(nextSequence());
                reply.writeBytes(varint(deviceId));
                break;
            case 0x09:
                reply.write(loginResult); // 0: login accepted
                break;
            case 0x02: // message number
            case 0x1F: // number of the copied order
            case 0x23: // skip location id
            case 0x1B: // absence number
            case 0x24: // expense number
            case 0x2B: // tank number
                writeInt32(reply, numbers.getAndIncrement());
                break;
            case 0x26:
                writeString(reply, ""); // no error message
                break;
            case 0x18:
                writeInt32(reply, RDL_DAYS);
                break;
            case 0x1E:
                List<JsonObject> areas = new ArrayList<>();
                JsonElement rows = data("Baustellen");
                if (rows != null && rows.isJsonArray()) {
                    for (JsonElement row : rows.getAsJsonArray()) {
                        if (row.getAsJsonObject().get("KundenNr").getAsInt() == fields.get("stationId").getAsInt()) {
                            areas.add(row.getAsJsonObject());
                        }
                    }
                }
                writeInt32(reply, areas.size());
                for (JsonObject area : areas) {
                    writeInt32(reply, area.get("Id").getAsInt());
                    for (String key : new String[]{"Nummer", "Name", "Strasse", "Plz", "Ort", "Land"}) {
                        writeString(reply, area.get(key).getAsString());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendPushes(OutputStream out, boolean[] ended) {
        while (!ended[0] && !closed) {
            byte[] pkg = null;
            try {
                pkg = pushes.pollFirst(200, TimeUnit.MILLISECONDS);
                if (pkg != null) {
                    synchronized (out) {
                        out.write(pkg);
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                if (pkg != null) {
                    pushes.addFirst(pkg);
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- spec interpreter

    private static String[] tokens(String spec) {
        return spec.isBlank() ? new String[0] : spec.trim().split("\\s+");
    }

    /** Reads the fields of tokens[p..] into o; returns the index of the closing "]" or "}" (or the end). */
    private static int decode(String[] t, int p, DataInputStream in, JsonObject o) throws IOException {
        while (p < t.length && !t[p].equals("]") && !t[p].equals("}")) {
            String k = t[p];
            if (k.startsWith("?")) {
                p = (condition(k, o) ? decode(t, p + 1, in, o) : skip(t, p + 1)) + 1;
                continue;
            }
            String name = k.substring(0, k.indexOf(':'));
            String type = k.substring(k.indexOf(':') + 1);
            if (type.endsWith("[")) {
                long count = read(in, type.charAt(0)).getAsLong();
                JsonArray items = new JsonArray();
                for (int i = 0; i < count; i++) {
                    JsonObject item = new JsonObject();
                    decode(t, p + 1, in, item);
                    items.add(item);
                }
                o.add(name, items);
                p = skip(t, p + 1) + 1;
                continue;
            }
            if (type.contains("*")) {
                String n = type.substring(2);
                long count = Character.isDigit(n.charAt(0)) ? Long.parseLong(n) : read(in, n.charAt(0)).getAsLong();
                JsonArray values = new JsonArray();
                for (int i = 0; i < count; i++) {
                    values.add(read(in, type.charAt(0)));
                }
                o.add(name, values);
            } else {
                o.add(name, read(in, type.charAt(0)));
            }
            p++;
        }
        return p;
    }

    /** Writes the fields of tokens[p..] from o; returns the index of the closing "]" or "}" (or the end). */
    private static int encode(String[] t, int p, JsonObject o, ByteArrayOutputStream out) {
        while (p < t.length && !t[p].equals("]") && !t[p].equals("}")) {
            String k = t[p];
            if (k.startsWith("?")) {
                p = (condition(k, o) ? encode(t, p + 1, o, out) : skip(t, p + 1)) + 1;
                continue;
            }
            String name = k.substring(0, k.indexOf(':'));
            String type = k.substring(k.indexOf(':') + 1);
            JsonElement value = o.get(name);
            if (type.endsWith("[")) {
                JsonArray items = value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
                write(out, type.charAt(0), new JsonPrimitive(items.size()));
                for (JsonElement item : items) {
                    encode(t, p + 1, item.getAsJsonObject(), out);
                }
                p = skip(t, p + 1) + 1;
                continue;
            }
            if (type.contains("*")) {
                JsonArray values = new JsonArray();
                if (value != null && value.isJsonArray()) {
                    values = value.getAsJsonArray();
                } else if (value != null) {
                    values.add(value);
                }
                String n = type.substring(2);
                int count = values.size();
                if (Character.isDigit(n.charAt(0))) {
                    count = Integer.parseInt(n);
                } else {
                    write(out, n.charAt(0), new JsonPrimitive(count));
                }
                for (int i = 0; i < count; i++) {
                    write(out, type.charAt(0), i < values.size() ? values.get(i) : null);
                }
            } else {
                write(out, type.charAt(0), value);
            }
            p++;
        }
        return p;
    }

    /** Index of the "]" or "}" that closes the block starting at p. */
    private static int skip(String[] t, int p) {
        for (int depth = 0; p < t.length; p++) {
            if (t[p].endsWith("[") || t[p].endsWith("{")) {
                depth++;
            } else if (t[p].equals("]") || t[p].equals("}")) {
                if (depth-- == 0) {
                    return p;
                }
            }
        }
        return p;
    }

    /** "?name{", "?name=1,2{" or "?name!=3{" against the value of name in o. */
    private static boolean condition(String k, JsonObject o) {
        String c = k.substring(1, k.length() - 1);
        String[] parts = c.split("!?=");
        long value = number(o.get(parts[0]));
        if (parts.length == 1) {
            return value != 0;
        }
        boolean in = Arrays.stream(parts[1].split(",")).anyMatch(v -> Long.parseLong(v) == value);
        return c.contains("!=") != in;
    }

    private static long number(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : p.isNumber() ? p.getAsLong() : Long.parseLong(p.getAsString());
    }

    private static JsonElement read(DataInputStream in, char type) throws IOException {
        switch (type) {
            case 'b':
                return new JsonPrimitive(in.readUnsignedByte());
            case 'z':
                return new JsonPrimitive(in.readUnsignedByte() != 0);
            case 'h':
                return new JsonPrimitive(little(in, 2).getShort());
            case 'i':
                return new JsonPrimitive(little(in, 4).getInt());
            case 'f':
                return new JsonPrimitive(little(in, 4).getFloat());
            case 's':
                return new JsonPrimitive(new String(in.readNBytes(readVarint(in)), StandardCharsets.ISO_8859_1));
            case 'd':
                int year = little(in, 2).getShort();
                return new JsonPrimitive(String.format("%04d-%02d-%02d %02d:%02d:%02d", year, in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()));
            case 'v':
                return new JsonPrimitive(readVarint(in));
            case 'x':
                int length = readVarint(in);
                in.readFully(new byte[length]);
                return new JsonPrimitive(length);
            default:
                throw new IllegalArgumentException("type " + type);
        }
    }

    private static void write(ByteArrayOutputStream out, char type, JsonElement e) {
        boolean present = e != null && !e.isJsonNull();
        switch (type) {
            case 'b':
            case 'z':
                out.write((int) number(e));
                break;
            case 'h':
                writeInt16(out, (int) number(e));
                break;
            case 'i':
                writeInt32(out, (int) number(e));
                break;
            case 'f':
                out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                        .putFloat(present ? e.getAsFloat() : 0f).array());
                break;
            case 's':
                writeString(out, present ? e.getAsString() : "");
                break;
            case 'd':
                LocalDateTime time = LocalDateTime.now(ZoneOffset.UTC);
                if (present) {
                    int[] n = Arrays.stream(e.getAsString().split("\\D+")).mapToInt(Integer::parseInt).toArray();
                    time = LocalDateTime.of(n[0], n[1], n[2], n.length > 3 ? n[3] : 0, n.length > 4 ? n[4] : 0,
                            n.length > 5 ? n[5] : 0);
                }
                writeDateTime(out, time);
                break;
            case 'v':
                out.writeBytes(varint((int) number(e)));
                break;
            case 'x':
                byte[] bytes = present ? Base64.getDecoder().decode(e.getAsString()) : new byte[0];
                out.writeBytes(varint(bytes.length));
                out.writeBytes(bytes);
                break;
            default:
                throw new IllegalArgumentException("type " + type);
        }
    }

    private static ByteBuffer little(DataInputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int readVarint(DataInputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.readUnsignedByte();
            value += (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static byte[] varint(int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        do {
            int b = value & 0x7F;
            value >>>= 7;
            out.write(value > 0 ? b | 0x80 : b);
        } while (value > 0);
        return out.toByteArray();
    }

    private static void writeInt16(ByteArrayOutputStream out, int value) {
        out.writeBytes(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array());
    }

    private static void writeInt32(ByteArrayOutputStream out, int value) {
        out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        out.writeBytes(varint(value.length()));
        out.writeBytes(value.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void writeDateTime(ByteArrayOutputStream out, LocalDateTime time) {
        writeInt16(out, time.getYear());
        out.write(time.getMonthValue());
        out.write(time.getDayOfMonth());
        out.write(time.getHour());
        out.write(time.getMinute());
        out.write(time.getSecond());
    }

    // ---------------------------------------------------------------- HTTP

    private void serveHttp(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            head.write(b);
        }
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String method = lines[0].split(" ")[0];
        String path = lines[0].split(" ")[1].split("\\?")[0];
        int contentLength = 0;
        String contentType = "";
        for (String line : lines) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-length:")) {
                contentLength = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("content-type:")) {
                contentType = line.substring(13).trim();
            }
        }
        // Only a body announced by Content-Length is read. HTTP/1.1 also lets a client send its
        // body chunked (Transfer-Encoding: chunked, with no Content-Length). This stub reads no
        // body bytes for such a request, so contentLength stays 0 and the chunked data is left
        // unread.
        byte[] body = in.readNBytes(contentLength);

        if (path.startsWith("/Lsva/License/")) {
            respond(out, "403 Forbidden", envelope(false, JsonNull.INSTANCE, "Keine gültige Lizenz für dieses Gerät"));
            return;
        }
        if (method.equals("GET") && path.startsWith("/File/")) {
            serveFile(out, path.substring(6));
            return;
        }
        String key = key(path);
        if (method.equals("GET")) {
            JsonElement answer = data(key);
            if (answer == null) {
                respond(out, "404 Not Found", envelope(false, JsonNull.INSTANCE, "Keine Daten: " + key + ".json"));
            } else {
                respond(out, "200 OK", envelope(true, answer, ""));
            }
            return;
        }
        JsonElement posted = contentType.startsWith("multipart/") ? multipart(body, contentType) : json(body);
        log(method + " " + path + " " + gson.toJson(posted));
        synchronized (data) {
            JsonObject listed = method.equals("PUT") && posted.isJsonObject() ? row(path) : null;
            if (listed != null) {
                posted.getAsJsonObject().entrySet().forEach(field -> listed.add(field.getKey(), field.getValue()));
                posted = listed;
            } else if (method.equals("PUT")) {
                data.put(key, posted);
            } else {
                if (key.endsWith("_Add")) {
                    key = key.substring(0, key.length() - 4);
                    JsonObject row = posted.getAsJsonObject();
                    if (!row.has("Id")) {
                        row.addProperty("Id", numbers.getAndIncrement());
                    }
                    if (!row.has("Nummer")) {
                        row.addProperty("Nummer", numbers.getAndIncrement());
                    }
                }
                JsonElement list = data(key);
                if (list != null && list.isJsonObject()) {
                    // a POST of changes to one object (e.g. /Waage/Waegungen/{nr}) leaves the object GET serves
                } else {
                    if (list == null || !list.isJsonArray()) {
                        list = new JsonArray();
                        data.put(key, list);
                    }
                    list.getAsJsonArray().add(posted);
                }
            }
        }
        respond(out, "200 OK", envelope(true, posted, ""));
    }

    /** For /{list}/{id}[/...]: the row with that Id in the list's data, or null. */
    private JsonObject row(String path) {
        String[] segments = path.split("/");
        JsonElement list = segments.length > 2 && segments[2].matches("\\d+") ? data(segments[1]) : null;
        if (list != null && list.isJsonArray()) {
            for (JsonElement row : list.getAsJsonArray()) {
                if (row.isJsonObject() && segments[2].equals(String.valueOf(row.getAsJsonObject().get("Id")))) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The path's segments joined with '_', a segment that holds a digit written as 'x'. */
    private static String key(String path) {
        StringBuilder key = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                key.append(key.length() > 0 ? "_" : "").append(segment.matches(".*\\d.*") ? "x" : segment);
            }
        }
        return key.toString();
    }

    /** The stored data of a key, read from dataDir/key.json the first time. */
    private JsonElement data(String key) {
        synchronized (data) {
            JsonElement element = data.get(key);
            File file = new File(dataDir, key + ".json");
            if (element == null && !key.isEmpty() && file.isFile()) {
                try {
                    element = JsonParser.parseString(Files.readString(file.toPath()));
                    data.put(key, element);
                } catch (IOException e) {
                    System.err.println(file + ": " + e);
                }
            }
            return element;
        }
    }

    private JsonElement json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }

    /** The JSON part of a multipart body; file parts are kept for /File/{nr} and listed under "Attachments". */
    private JsonElement multipart(byte[] body, String contentType) {
        JsonObject result = new JsonObject();
        JsonArray attachments = new JsonArray();
        for (String[] part : multipartParts(body, contentType)) {
            String headers = part[0];
            byte[] content = part[1].getBytes(StandardCharsets.ISO_8859_1);
            String filename = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            if (filename.equals("json.json") || headers.contains("application/json")) {
                JsonElement element = json(content);
                if (element.isJsonObject()) {
                    result = element.getAsJsonObject();
                } else {
                    result.add("data", element);
                }
            } else {
                int nr = numbers.getAndIncrement();
                uploads.put(nr, new Object[]{filename, content});
                JsonObject attachment = new JsonObject();
                attachment.addProperty("Nummer", nr);
                attachment.addProperty("Name", filename);
                attachment.addProperty("Groesse", content.length);
                attachments.add(attachment);
            }
        }
        if (attachments.size() > 0) {
            result.add("Attachments", attachments);
        }
        return result;
    }

    /** The parts of a multipart body, each its headers and its content (ISO-8859-1, so the bytes stay as sent). */
    public static List<String[]> multipartParts(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        List<String[]> parts = new ArrayList<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                parts.add(new String[]{part.substring(0, headerEnd), part.substring(headerEnd + 4, part.length() - 2)});
            }
        }
        return parts;
    }

    private void serveFile(OutputStream out, String nr) throws IOException {
        String name = null;
        byte[] content = null;
        Object[] upload = nr.matches("\\d+") ? uploads.get(Integer.parseInt(nr)) : null;
        if (upload != null) {
            name = (String) upload[0];
            content = (byte[]) upload[1];
        } else {
            File[] files = new File(dataDir, "File").listFiles((dir, n) -> n.startsWith(nr + "_"));
            if (files != null && files.length > 0) {
                name = files[0].getName().substring(nr.length() + 1);
                content = Files.readAllBytes(files[0].toPath());
            }
        }
        if (content == null) {
            respond(out, "404 Not Found", envelope(false, JsonNull.INSTANCE, "Datei " + nr + " nicht gefunden"));
            return;
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=\""
                + name + "\"\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    private String envelope(boolean success, JsonElement answer, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.add("data", answer);
        envelope.addProperty("version", 1);
        envelope.addProperty("message", message);
        return gson.toJson(envelope);
    }

    private void respond(OutputStream out, String status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    // ---------------------------------------------------------------- log

    private void log(String line) {
        synchronized (received) {
            received.add(line);
            if (echo) {
                System.out.println(line);
            }
            if (logFile != null) {
                try (FileWriter writer = new FileWriter(logFile, StandardCharsets.UTF_8, true)) {
                    writer.write(line + "\n");
                } catch (IOException e) {
                    System.err.println(logFile + ": " + e);
                }
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
