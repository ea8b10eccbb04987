package ch.dornevik.xmobile.documents.zebraReceipt;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into the data of a CPCL EG (expanded graphics) command: one bit per pixel, eight
 * pixels per byte with the leftmost in the high bit, each row padded to whole bytes, written as
 * hex digits. A set bit prints a black dot.
 */
public class ParseBitmap {

    private final Bitmap bitmap;

    public ParseBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A pixel prints when its gray value (0 black to 255 white, transparent pixels count as white)
     * is at most intensity. The image is placed at x 0 and the given y of the label.
     */
    public String ExtractGraphicsDataForCPCL(int intensity, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;

        StringBuilder hex = new StringBuilder(bytesPerRow * height * 2);
        for (int row = 0; row < height; row++) {
            for (int byteIndex = 0; byteIndex < bytesPerRow; byteIndex++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int column = byteIndex * 8 + bit;
                    if (column < width && getGray(bitmap.getPixel(column, row)) <= intensity) {
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(String.format("%02X", value));
            }
        }

        return "EG " + bytesPerRow + " " + height + " 0 " + y + " " + hex + "\r\n";
    }

    /**
     * Luminance of the pixel laid over white.
     */
    private int getGray(int pixel) {
        int alpha = Color.alpha(pixel);
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return (luminance * alpha + 255 * (255 - alpha)) / 255;
    }
}
