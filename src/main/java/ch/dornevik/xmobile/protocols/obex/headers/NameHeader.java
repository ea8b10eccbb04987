/*
 * Carries an object name under identifier 0x01 as UTF-16 text, and parse turns a received header
 * back into a name.
 */
package ch.dornevik.xmobile.protocols.obex.headers;

import ch.dornevik.xmobile.protocols.obex.headers.templates.UnicodeHeader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NameHeader extends UnicodeHeader
{
    public NameHeader(String name)
    {
        super((byte) 0x01, name);
    }

    public static NameHeader parse(byte[] data) throws UnsupportedEncodingException
    {
        // Drops the three-byte prefix and the two-byte terminator; five bytes yield an empty name,
        // and fewer than five throw.
        String str = new String(Arrays.copyOfRange(data, 3, data.length - 2), StandardCharsets.UTF_16);
        return new NameHeader(str);
    }

    @Override
    public String toString()
    {
        return "Name: " + this.value;
    }
}
