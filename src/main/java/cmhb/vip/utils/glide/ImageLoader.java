/*
 * Starts Glide requests through the wrapper types. Each overload passes the context, activity or
 * view to Glide.with, which ties the loads to that owner's lifecycle, and wraps the resulting
 * RequestManager.
 */
package cmhb.vip.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry to image loading: ImageLoader.with(...).load(url).placeholder(...).into(imageView).
 */
public class ImageLoader {

    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(Glide.with(context));
    }

    public static ImageRequestManager with(Activity activity) {
        return new ImageRequestManager(Glide.with(activity));
    }

    public static ImageRequestManager with(View view) {
        return new ImageRequestManager(Glide.with(view));
    }
}
