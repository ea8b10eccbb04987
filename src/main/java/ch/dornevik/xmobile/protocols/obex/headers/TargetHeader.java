/*
 * Carries a target identifier as raw bytes under 0x46; parse strips the identifier and the two
 * length bytes to recover them.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.ByteHeader;

import java.util.Arrays;

public class TargetHeader extends ByteHeader
{
    public TargetHeader(byte[] data)
    {
        super((byte) 0x46, data);
    }

    public static TargetHeader parse(byte[] bytes)
    {
        byte[] data = Arrays.copyOfRange(bytes, 3, bytes.length);
        return new TargetHeader(data);
    }

    @Override
    public String toString()
    {
        // Each byte prints as two uppercase hex digits.
        return "Target: " + bytesToHex(this.value);
    }
}
