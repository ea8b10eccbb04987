/*
 * Carries a chunk of object data under identifier 0x48, and can rebuild one from received header
 * bytes.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

import java.util.Arrays;

public class BodyHeader extends ByteHeader
{
    public BodyHeader(byte[] data)
    {
        super((byte) 0x48, data);
    }

    public static BodyHeader parse(byte[] bytes)
    {
        // Skips the identifier and the two length bytes without reading the length; a 3-byte input
        // gives empty data.
        byte[] data = Arrays.copyOfRange(bytes, 3, bytes.length);
        return new BodyHeader(data);
    }

    @Override
    public String toString()
    {
        return "Body: " + bytesToHex(this.value);
    }
}
