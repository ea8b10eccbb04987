/*
 * Encodes text headers as the identifier, a two-byte big-endian length, the UTF-16BE text and a
 * two-byte zero terminator.
 */
package ch.dornevik.xmobile.protocols.obex.headers.templates;

import java.nio.charset.Charset;

public abstract class UnicodeHeader extends OBEXHeader<String>
{
    protected UnicodeHeader(byte headerId, String str)
    {
        super(headerId, str);

        byte[] strBytesUTF16BE = str.getBytes(Charset.forName("UTF-16BE"));
        // Five covers the identifier, the two length bytes and the terminator, so "ab" gives 4
        // text bytes and a length of 9.
        int unicodeLength = strBytesUTF16BE.length + 5;

        this.bytes.add((byte)(unicodeLength >> 8));
        this.bytes.add((byte)unicodeLength);

        for (byte b : strBytesUTF16BE)
        {
            this.bytes.add(b);
        }

        // End of string should be 0x00 0x00
        this.bytes.add((byte)0);
        this.bytes.add((byte)0);
    }

    @Override
    public int getLength() {
        // Each char is one UTF-16 code unit of two bytes, so this equals the length written in the
        // constructor.
        return (this.value.length() * 2) + 5;
    }
}
