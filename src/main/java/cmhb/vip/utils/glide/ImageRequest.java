/*
 * Wraps a Glide RequestBuilder for one load. Each setter merges its option into the builder and
 * returns this for chaining. into starts the load.
 */
package cmhb.vip.utils.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * One image load; the options given are merged in the order they are set.
 */
public class ImageRequest {
    /**
     * Reassigned on each call because Glide's apply and listener return the builder to use from
     * then on.
     */
    private RequestBuilder<Drawable> builder;

    ImageRequest(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public ImageRequest placeholder(int resId) {
        // The resource is shown in the view while the image loads.
        builder = builder.apply(RequestOptions.placeholderOf(resId));
        return this;
    }

    public ImageRequest apply(RequestOptions options) {
        builder = builder.apply(options);
        return this;
    }

    public ImageRequest listener(RequestListener<Drawable> listener) {
        builder = builder.listener(listener);
        return this;
    }

    public void into(ImageView view) {
        // Hands the accumulated builder to Glide, which starts the load and binds it to the view.
        builder.into(view);
    }
}
