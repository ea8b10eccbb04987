/*
 * Wraps a text description under identifier 0x05, encoding it through the UTF-16 header template
 * and decoding received bytes in parse.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.UnicodeHeader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DescriptionHeader extends UnicodeHeader
{
    public DescriptionHeader(String text)
    {
        super((byte) 0x05, text);
    }

    public static DescriptionHeader parse(byte[] data)
    {
        if (data.length < 3)
        {
            throw new IllegalArgumentException("Data length must be >= 3");
        }

        // UTF-16 text followed by a two-byte null terminator
        int end = Math.max(3, data.length - 2);
        // With 3 or 4 bytes, end clamps to 3 and gives an empty string; Java's UTF-16 decoder
        // reads big-endian unless a byte-order mark says otherwise.
        String str = new String(Arrays.copyOfRange(data, 3, end), StandardCharsets.UTF_16);
        return new DescriptionHeader(str);
    }

    @Override
    public String toString()
    {
        return "Description: " + this.value;
    }
}
