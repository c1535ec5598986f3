/*
 * Picks images through ACTION_GET_CONTENT and returns them as BaseMedia entries with local paths.
 * init must run first: it empties and creates the cache folder that toPath copies content URIs
 * into. start records the maximum count and launches the picker. obtainResult reads the URIs from
 * the result intent and keeps at most that many readable images.
 */
package cmhb.vip.utils.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.vip.utils.LogUtil;
import cmhb.vip.App;
import cmhb.vip.network.file.download.FileDownloader;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images with the platform's picker; picked content is copied into a cache folder so that
 * callers get file paths.
 */
public class ImagePicker {
    /**
     * Null until init runs; toPath needs it for any URI that is not a file URI.
     */
    private static File folder;
    /**
     * Static and shared: start sets it and obtainResult reads it, so a second start before the
     * result changes the limit.
     */
    private static int maxCount = 1;

    // Prepares an empty folder for the copies of picked images
    public static void init() {
        folder = new File(App.getInstance().getCacheDir(), "picked");
        // listFiles returns null when the folder does not exist yet. Only plain files are removed;
        // the delete call fails on a non-empty subfolder.
        File[] old = folder.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        folder.mkdirs();
    }

    public static void start(int max, Activity activity, int requestCode) {
        maxCount = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is requested only for more than one image. The picker may still
        // return more than max; obtainResult trims the list.
        if (max > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return the picked images (at most the max given to start), or null without a result
     */
    public static List<BaseMedia> obtainResult(Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multiple selection arrives as ClipData, a single one as getData. With neither, the
        // result is an empty list rather than null.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<BaseMedia> medias = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            // Each URI is copied before the count check. Unreadable ones are skipped and do not
            // count: with max 3 and five picks whose second fails, the first, third and fourth are
            // kept.
            if (path != null && medias.size() < maxCount) {
                // The media name is the URI's last path segment.
                medias.add(new BaseMedia(uri.getLastPathSegment(), path));
            }
        }
        return medias;
    }

    private static String toPath(Uri uri) {
        // File URIs are used in place with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // nanoTime keeps the copy names apart. The .jpg suffix is used whatever the picked type
        // is.
        File file = new File(folder, System.nanoTime() + ".jpg");
        try {
            InputStream in = App.getInstance().getContentResolver().openInputStream(uri);
            // openInputStream can return null, and the image is then skipped.
            if (in == null) {
                return null;
            }
            // writeFile closes the stream, so nothing is left open here.
            FileDownloader.writeFile(in, file);
        } catch (IOException e) {
            LogUtil.info("读取图片失败：" + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }
}
