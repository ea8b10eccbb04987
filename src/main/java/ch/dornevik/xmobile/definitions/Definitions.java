/*
 * Collects byte constants for the packet types on the socket protocol, data-type tags for
 * initialization packets, notification ids, size limits and timeouts, along with a few static
 * helpers. getVersionAs16Bit and get16bitAsVersion convert between a dotted version, such as the
 * protocol version, and a 16-bit value holding one hex digit per part. getNextAcknowledgeByte and
 * the connection-attempt accessors keep process-wide static state that every caller shares.
 * checkUpdate compares the stored software version with the installed app version and clears the
 * stored device codes when they differ.
 */
package ch.dornevik.xmobile.definitions;

import android.content.Context;

import ch.dornevik.xmobile.helper.Helper;
import ch.dornevik.xmobile.transfer.Settings;

import java.util.concurrent.TimeUnit;

public class Definitions
{
    public static final byte MESSAGE_PACKAGE_CLIENT = 2;
     public static final byte GPS_PACKAGE = 1;
     public static final byte TIMERECORDING_PACKAGE = 10;
     public static final byte KEEP_ALIVE_PACKAGE = -55;
     public static final byte LOGIN_PACKAGE = 9;
     public static final byte INITIALIZATION_PACKAGE = 6;
     public static final byte ERROR_MESSAGE_PACKAGE = 11;
     public static final byte RESTART_PACKAGE = 105;
     public static final byte DEVICE_ID_PACKAGE = 104;
    public static final byte MESSAGE_ATTACHEMENT_PACKAGE_CLIENT = 13;
    public static final byte READ_CONFIRMATION_PACKAGE = 12;
    public static final byte ACK_BYTE = -56;
     public static final byte ABSENCE_PACKAGE_CLIENT = 27;
     public static final byte ADDITIONAL_EFFORTS_PACKAGE_CLIENT = 22;
     public static final byte ADDRESS_COORDINATES_PACKAGE_CLIENT = 42;
     public static final byte CONSTRUCTION_AREAS_REQUEST_PACKAGE_CLIENT = 30;
     public static final byte DISPO_DATA_CHANGES_PACKAGE_CLIENT = 40;
     public static final byte DISPO_EFFORTS_PACKAGE_CLIENT = 37;
     public static final byte DISPO_STATION_STATE_PACKAGE_CLIENT = 33;
     public static final byte EXPENSE_PACKAGE_CLIENT = 36;
     public static final byte ORDER_ADD_PACKAGE_CLIENT = 38;
     public static final byte ORDER_COPY_PACKAGE_CLIENT = 31;
     public static final byte ORDER_DATA_CHANGES_PACKAGE_CLIENT = 39;
     public static final byte ORDER_NOTES_CLIENT = 29;
     public static final byte ORDER_QUANTITY_CHANGED_PACKAGE_CLIENT = 23;
     public static final byte ORDER_RIDE_PACKAGE_CLIENT = 32;
     public static final byte ORDER_SKIP_PACKAGE_CLIENT = 35;
     public static final byte REMOTEDOWNLOAD_REQUEST_PACKAGE_CLIENT = 24;
     public static final byte REMOTEDOWNLOAD_RESULT_PACKAGE_CLIENT = 25;
     public static final byte STORAGE_MOVEMENT_PACKAGE_CLIENT = 34;
     public static final byte TANK_PACKAGE_CLIENT = 43;
     public static final byte WORKSHOP_DAMAGE_PACKAGE_CLIENT = 41;
     public static final byte SETTINGS_PACKAGE = 101;
    public static final byte ORDERTYPES_PACKAGE = 122;
    public static final byte DISPO_TOUR_PACKAGE = 123;
    public static final byte EFFORTS_PACKAGE = 119;
    public static final byte REMOTEDOWNLOAD_REQUEST_PACKAGE_SERVER = 120;
     public static final byte RESET_PACKAGE = 112;
     public static final byte MESSAGE_ATTACHMENT_PACKAGE = 113;
    public static final byte MESSAGE_PACKAGE = 102;
    public static final byte ORDER_FILE_PACKAGE = -54;
    public static final byte DISPO_FILE_PACKAGE = -52;
    public static final byte ORDER_RIDE_QUANTITY = 124;
    public static final byte ORDER_STATE_PACKAGE = 14;
     public static final byte PLATFORM_VERSION = 3;
    public static final byte ROAMING_PACKAGE = 17;

    //ORDER
     public static final byte DISPO_EFFORTS_PACKAGE = -49;
     public static final byte DISPO_TIMES_PACKAGE = -50;
     public static final byte ORDER_TIMES_PACKAGE = -51;
     public static final byte ORDER_PACKAGEITEMCONTROL_PACKAGE = -48;
     public static final byte ORDER_PACKAGE = 117;
     public  static final byte ORDER_EFFORTS_PACKAGE = -53;
    public static final byte DORNEVIK_ID = 20;

    //definitionen byte values initialpackage
     public static final byte INITIAL_DATATYPE_BOOL = 9;
     public static final byte INITIAL_DATATYPE_BYTE = 1;
     public static final byte INITIAL_DATATYPE_BYTEARRAY = 2;
     public static final byte INITIAL_DATATYPE_INT16 = 3;
     public static final byte INITIAL_DATATYPE_INT32 = 4;
     public static final byte INITIAL_DATATYPE_INT32AS7BITCODE = 5;
     public static final byte INITIAL_DATATYPE_STRING = 7;
     public static final byte INITIAL_DATATYPE_FLOAT = 6;
     public static final byte INITIAL_DATATYPE_CALTIME = 8;
     public static final byte INITIAL_DATATYPE_NEGATION = 99;

     //definitionen notification values
     public static final int GPS_NOTIFICATION = 2;
     public static final int MESSAGE_NOTIFICATION = 3;
     public static final int ORDER_NOTIFICATION = 4;
     public static final int DISPO_NOTIFICATION = 5;

     /**
      * 5 * 1024 * 1024 = 5,242,880 bytes.
      */
     public static final int MAX_FILESIZE = 1024 * 1024 * 5;  //max 5mb

     //Konstante um Datenpakete zu limitieren auf 50 GPS Dadenpos oder 50 Prompt/Errormeldungen
     public static final int GPS_LOCATIONS_PER_PACKAGE = 50;
     public static final int ERROR_MESSAGES_PER_PACKAGE = 50;

     public static final boolean DEVELOPERMODE = false;
     /**
      * Starts at 0xC8, which is -56 as a signed byte and equal to ACK_BYTE. getNextAcknowledgeByte
      * advances it before returning, so the first value handed out is -55.
      */
     private static byte LAST_ACK_BYTE = (byte)0xc8; //вместо -56;

    public static final String STRING_ENCODING_SOCKET = "LATIN1"; //ISO-8859-1 does not represent Cyrillic (and a couple of European letters)

    public static final String TOKEN_AZURE_WIKI = "<AZURE_WIKI_TOKEN>";
    public static final String USER_AZURE_WIKI = "mobile@company.example";


    public static final int TIMEOUT_CONNECTIONATTEMPT = 3000; //ms
    /**
     * 60 seconds converted to 60000 ms, the same unit as TIMEOUT_CONNECTIONATTEMPT.
     */
    public static final int TIMEOUT_SOCKET = (int)(TimeUnit.SECONDS.toMillis(60));

    public static final int NUMBER_OF_ATTEMPTS_TILL_DELETE = 10;
    /**
     * A mutable static counter shared by all callers. Only setNumberOfConnectionAttempts writes
     * it, and it stores the value as given.
     */
    private static int NUMBER_OF_CONNECTION_ATTEMPTS = 0;

      /**
       * getVersionAs16Bit turns this into 0x1620 (5664): 1 in the top hex digit, 6 in the next, 2
       * in the third and 0 in the lowest.
       */
      public static final String PROTOCOL_VERSION = "1.06.02";
      public static final int PROTOCOL_VERSION_JSON = 1;
    public static short getVersionAs16Bit(String version)
    {
        //16 bit: 4er Blöcke: 1.02.05: 0001 0010 0101 0000 = 0x1250
        String[] array = version.split("\\.");
        // Multiplying by 4096, 256 or 16 shifts each part into its own hex digit, so each part
        // must be 0 to 15 or it spills into the digit above. The input needs at least three
        // dot-separated numeric parts, otherwise the array index or parseInt throws. A first part
        // of 8 or more sets the sign bit: 8 * 4096 = 32768 becomes -32768.
        short versionAs16bit = (short) (Integer.parseInt(array[0]) * (short)Math.pow(2, 12));//4 bit
        versionAs16bit +=(short) (Integer.parseInt(array[1]) * (short) Math.pow(2, 8));//4bit
        versionAs16bit +=(short) (Integer.parseInt(array[2]) * (short) Math.pow(2, 4));//4bit
        return versionAs16bit;
    }


    public static String get16bitAsVersion(short protocolVersion16bit)
    {
        // %X writes the hex digits without leading zeros, so the four-digit reads below line up
        // only when the top digit is nonzero. A positive value below 0x1000 gives fewer than four
        // characters, and substring then throws.
        String protocolVersion16bitHex = String.format("%X", protocolVersion16bit);
        String version = Integer.parseInt( protocolVersion16bitHex.substring(0, 1), 16) + ".";
        // The two-wide field is space-padded on the left and the spaces become zeros, so digit 6
        // becomes "06" and 12 stays "12". For 0x1620 the result is "1.06.02".
        version += String.format("%1$2s",""+Integer.parseInt( protocolVersion16bitHex.substring(1, 2), 16)).replace(' ', '0') + ".";
        version += String.format("%1$2s",""+Integer.parseInt( protocolVersion16bitHex.substring(2, 3), 16)).replace(' ', '0');
        // A nonzero lowest digit n appends the n-th lowercase letter, so 0x1623 gives "1.06.02c".
        // Zero adds nothing, which matches getVersionAs16Bit always leaving that digit 0.
        if(Short.parseShort(protocolVersion16bitHex.substring(3, 4), 16) > 0){
            version += "abcdefghijklmnopqrstuvwxyz".substring(Short.parseShort(protocolVersion16bitHex.substring(3, 4), 16)-1, Short.parseShort(protocolVersion16bitHex.substring(3, 4), 16));
        }


        return version;
    }

    public static int getNumberOfConnectionAttempts() {
        return NUMBER_OF_CONNECTION_ATTEMPTS;
    }

    public static void setNumberOfConnectionAttempts(int numberOfConnectionAttempts) {
        Definitions.NUMBER_OF_CONNECTION_ATTEMPTS = numberOfConnectionAttempts;
    }

    public static byte getNextAcknowledgeByte()
    {
        //если дошли до предельного значения байта, сбрасываем последнее значение по умолчанию
        if(LAST_ACK_BYTE == (byte)0xfe/*-2*/)
            LAST_ACK_BYTE = (byte)0xc8;//-56;
        else
        {
            LAST_ACK_BYTE = (byte) (LAST_ACK_BYTE + 1);
        }

        return LAST_ACK_BYTE;
    }

    public static void checkUpdate(Context context) {
        // The reset runs only when the stored version text differs from the app's version name.
        // The new name is stored first, so later calls with the same installed version do nothing.
        if (!Settings.getSoftwareVersion(context).equals(Helper.getAppVersionName(context))) {
            Settings.setSoftwareVersion(context, Helper.getAppVersionName(context));

            // Обнулим коды устройства
            Settings.setDeviceId(context,0);
            Settings.setGeraeteVersion(context,0);
            Settings.setProfilVersion(context,0);
        }
    }

}
