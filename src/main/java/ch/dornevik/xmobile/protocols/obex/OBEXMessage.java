package ch.dornevik.xmobile.protocols.obex;

import ch.dornevik.xmobile.protocols.obex.headers.BodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.ConnectionIdHeader;
import ch.dornevik.xmobile.protocols.obex.headers.CountHeader;
import ch.dornevik.xmobile.protocols.obex.headers.DescriptionHeader;
import ch.dornevik.xmobile.protocols.obex.headers.EndOfBodyHeader;
import ch.dornevik.xmobile.protocols.obex.headers.LengthHeader;
import ch.dornevik.xmobile.protocols.obex.headers.NameHeader;
import ch.dornevik.xmobile.protocols.obex.headers.TargetHeader;
import ch.dornevik.xmobile.protocols.obex.headers.TypeHeader;
import ch.dornevik.xmobile.protocols.obex.headers.WhoHeader;
import ch.dornevik.xmobile.protocols.obex.headers.templates.OBEXHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One OBEX packet: opcode byte (the high bit is the final bit), 16-bit big-endian length that
 * counts the whole packet, for CONNECT version, flags and maximum packet length, then the headers.
 */
public class OBEXMessage {
    private static final int FINAL_BIT = 0x80;

    private final int opcode;
    private final boolean finalBit;
    private final boolean connect;
    private byte version;
    private byte flags;
    private int maxPacketLength;
    private final List<OBEXHeader<?>> headers = new ArrayList<>();

    /**
     * A CONNECT request, e.g. version 0x10, flags 0 and 4096 give 80 00 07 10 00 10 00.
     */
    public OBEXMessage(byte version, byte flags, int maxPacketLength) {
        this(Opcode.CONNECT.getNumVal(), true, true);
        this.version = version;
        this.flags = flags;
        this.maxPacketLength = maxPacketLength;
    }

    public OBEXMessage(Opcode opcode, boolean finalBit) {
        this(opcode.getNumVal(), finalBit, false);
    }

    private OBEXMessage(int opcode, boolean finalBit, boolean connect) {
        this.opcode = opcode;
        this.finalBit = finalBit;
        this.connect = connect;
    }

    public void addHeader(OBEXHeader<?> header) {
        headers.add(header);
    }

    /**
     * The opcode or response code without the final bit, e.g. 0x20 (SUCCESS) for A0.
     */
    public int getOpcode() {
        return opcode;
    }

    public List<OBEXHeader<?>> getHeaders() {
        return headers;
    }

    public byte[] getBytes() {
        int length = connect ? 7 : 3;
        for (OBEXHeader<?> header : headers) {
            length += header.getBytes().length;
        }

        byte[] bytes = new byte[length];
        bytes[0] = (byte) (finalBit ? opcode | FINAL_BIT : opcode);
        bytes[1] = (byte) (length >> 8);
        bytes[2] = (byte) length;
        int position = 3;
        if (connect) {
            bytes[3] = version;
            bytes[4] = flags;
            bytes[5] = (byte) (maxPacketLength >> 8);
            bytes[6] = (byte) maxPacketLength;
            position = 7;
        }
        for (OBEXHeader<?> header : headers) {
            byte[] headerBytes = header.getBytes();
            System.arraycopy(headerBytes, 0, bytes, position, headerBytes.length);
            position += headerBytes.length;
        }
        return bytes;
    }

    public static OBEXMessage parse(byte[] data) throws IOException {
        return parse(data, false);
    }

    /**
     * withConnectFields is true for the reply to CONNECT, which carries version, flags and maximum
     * packet length before its headers. A packet whose length field does not match the data, or
     * whose headers overrun it, throws IllegalStateException. Headers of a kind that has no parse
     * method are skipped.
     */
    public static OBEXMessage parse(byte[] data, boolean withConnectFields) throws IOException {
        if (data.length < 3 || ((data[1] & 0xFF) << 8 | data[2] & 0xFF) != data.length) {
            throw new IllegalStateException("OBEX packet length does not match its data");
        }

        OBEXMessage message = new OBEXMessage(data[0] & ~FINAL_BIT & 0xFF, (data[0] & FINAL_BIT) != 0, withConnectFields);
        int position = 3;
        if (withConnectFields) {
            if (data.length < 7) {
                throw new IllegalStateException("OBEX connect packet too short");
            }
            message.version = data[3];
            message.flags = data[4];
            message.maxPacketLength = (data[5] & 0xFF) << 8 | data[6] & 0xFF;
            position = 7;
        }

        while (position < data.length) {
            int headerLength;
            // The two high bits of the header id give its encoding: text or bytes with a 16-bit
            // length, a single byte, or a 4-byte value.
            switch (data[position] & 0xC0) {
                case 0x00:
                case 0x40:
                    if (position + 3 > data.length) {
                        throw new IllegalStateException("OBEX header length missing");
                    }
                    headerLength = (data[position + 1] & 0xFF) << 8 | data[position + 2] & 0xFF;
                    break;
                case 0x80:
                    headerLength = 2;
                    break;
                default:
                    headerLength = 5;
                    break;
            }
            if (headerLength < 2 || position + headerLength > data.length) {
                throw new IllegalStateException("OBEX header overruns the packet");
            }

            OBEXHeader<?> header = parseHeader(Arrays.copyOfRange(data, position, position + headerLength));
            if (header != null) {
                message.addHeader(header);
            }
            position += headerLength;
        }

        return message;
    }

    private static OBEXHeader<?> parseHeader(byte[] header) throws IOException {
        switch (header[0] & 0xFF) {
            case 0x01:
                return NameHeader.parse(header);
            case 0x05:
                return DescriptionHeader.parse(header);
            case 0x42:
                return TypeHeader.parse(header);
            case 0x46:
                return TargetHeader.parse(header);
            case 0x48:
                return BodyHeader.parse(header);
            case 0x49:
                return EndOfBodyHeader.parse(header);
            case 0x4A:
                return WhoHeader.parse(header);
            case 0xC0:
                return CountHeader.parse(header);
            case 0xC3:
                return LengthHeader.parse(header);
            case 0xCB:
                return ConnectionIdHeader.parse(header);
            default:
                return null;
        }
    }
}
