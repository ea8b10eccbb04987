/*
 * Encodes byte-array headers as the identifier, a two-byte big-endian total length, then the data,
 * all held in the inherited byte list.
 */
package ch.dornevik.xmobile.protocols.obex.headers.templates;

public abstract class ByteHeader extends OBEXHeader<byte[]>
{
    protected ByteHeader(byte headerId, byte[] data)
    {
        super(headerId, data);

        // The length counts the identifier and its own two bytes, so 16 data bytes give 19,
        // written as 00 13.
        int unicodeLength = data.length + 3;

        this.bytes.add((byte)(unicodeLength >> 8));
        this.bytes.add((byte)unicodeLength);

        for (byte b : data)
        {
            this.bytes.add(b);
        }
    }

    @Override
    public int getLength()
    {
        return this.value.length + 3;
    }

    protected String bytesToHex(byte[] bytes)
    {
        // Each byte maps to two characters, high nibble first, so 0xA5 becomes A5.
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }
}
