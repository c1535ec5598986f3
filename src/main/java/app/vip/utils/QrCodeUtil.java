/*
 * Encodes text into a barcode of the given format with ZXing and paints the module matrix into an
 * ARGB bitmap, one pixel for each matrix cell. Encoding errors are logged and turn into a null
 * result.
 */
package app.vip.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    private static final int SIZE = 500;

    /**
     * @return a black on white SIZE x SIZE bitmap of the code, or null when the content can't be encoded
     */
    public static Bitmap createQrCode(String content, BarcodeFormat format) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 leaves only a narrow quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, SIZE, SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.info("生成二维码失败：" + e.getMessage());
            return null;
        }
        // The bitmap size is taken from the matrix, not from SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: cell (x, y) goes to index y * width + x, so with
                // width 500 the cell (3, 2) lands at 1003.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
