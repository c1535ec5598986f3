/*
 * Wraps a Glide RequestManager; load starts a Drawable request for the URL and returns it as an
 * ImageRequest.
 */
package cmhb.vip.utils.glide;

import com.bumptech.glide.RequestManager;

public class ImageRequestManager {
    private final RequestManager requestManager;

    ImageRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(requestManager.load(url));
    }
}
