/*
 * Creates bitmaps in two ways: by drawing a laid-out View onto a white canvas, and by rendering a
 * ZXing Code 128 BitMatrix pixel by pixel. Both methods return new ARGB_8888 bitmaps.
 */
package ch.dornevik.xmobile.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BitmapHelper {

    /**
     * Draws the view at its laid-out size onto white, so a signature keeps a white background.
     */
    public static Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out yet has width or height 0, and createBitmap then
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts transparent, so without this fill the areas the view leaves
        // undrawn would stay transparent.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A black-on-white Code 128 barcode of the given size in pixels.
     */
    public static Bitmap createBarcodeBitmap(String content, int width, int height) throws WriterException {
        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
        // The bitmap is sized from the matrix, not from the requested width and height.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitMatrix.getWidth(); x++) {
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                // Each set cell of the matrix becomes black; every other cell becomes white.
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
