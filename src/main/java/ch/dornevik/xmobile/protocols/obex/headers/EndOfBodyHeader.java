/*
 * Carries the last chunk of object data under identifier 0x49; parse takes everything after the
 * three-byte prefix as that chunk.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

import java.util.Arrays;

public class EndOfBodyHeader extends ByteHeader
{
    public EndOfBodyHeader(byte[] data)
    {
        super((byte) 0x49, data);
    }

    public static EndOfBodyHeader parse(byte[] bytes)
    {
        // The received length field is not checked against the array size, and exactly three bytes
        // give empty data.
        byte[] data = Arrays.copyOfRange(bytes, 3, bytes.length);
        return new EndOfBodyHeader(data);
    }

    @Override
    public String toString()
    {
        return "End of body: " + bytesToHex(this.value);
    }
}
