package app.vip.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Saves the bitmap as dir/name.jpg and tells the media scanner about it.
     * @return the saved file's path, or null when it could not be written
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        // The result is ignored; a folder that could not be made shows up as an IOException when
        // the stream opens.
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100. A null bitmap or a failed compress returns null.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            LogUtil.info("保存图片失败：" + e.getMessage());
            return null;
        }
        // Sent only after the stream is closed, so the scanner sees the complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
