/*
 * Holds an object type string under identifier 0x42 in the null-terminated byte-string encoding,
 * with parse for received headers.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.StringHeader;

import java.util.Arrays;

public class TypeHeader extends StringHeader
{
    public TypeHeader(String typeStr)
    {
        super((byte) 0x42, typeStr);
    }

    public static TypeHeader parse(byte[] data)
    {
        if (data.length < 4)
        {
            throw new IllegalArgumentException("Data length must be >= 4");
        }

        // Drops the three-byte prefix and one trailing terminator byte, then decodes with the
        // platform default charset; four bytes give an empty string.
        String str = new String(Arrays.copyOfRange(data, 3, data.length - 1));
        return new TypeHeader(str);
    }

    @Override
    public String toString()
    {
        return "Type: " + this.value;
    }
}
