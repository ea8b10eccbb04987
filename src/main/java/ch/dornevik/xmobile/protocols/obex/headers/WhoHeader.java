/*
 * Carries raw identifying bytes under 0x4A; parse keeps every byte after the identifier and the
 * two-byte length.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

import java.util.Arrays;

public class WhoHeader extends ByteHeader
{
    public WhoHeader(byte[] data)
    {
        super((byte) 0x4A, data);
    }

    public static WhoHeader parse(byte[] bytes)
    {
        byte[] data = Arrays.copyOfRange(bytes, 3, bytes.length);
        return new WhoHeader(data);
    }

    @Override
    public String toString()
    {
        // Each byte becomes two uppercase hex digits, so 0x0F prints as 0F.
        return "Who: " + bytesToHex(this.value);
    }
}
