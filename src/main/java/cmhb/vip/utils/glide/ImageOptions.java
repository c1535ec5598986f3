package cmhb.vip.utils.glide;

import app.vip.utils.ScreenUtil;
import cmhb.vip.App;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageOptions {

    // Fills the view, cropping the centre
    public static RequestOptions create() {
        return new RequestOptions().centerCrop();
    }

    // Centre crop with corners rounded by the given radius in dp
    public static RequestOptions roundedCorners(float radius) {
        // Radius converted from dp to px: 8 dp at density 3 is 24 px.
        int px = ScreenUtil.dip2px(App.getInstance(), radius);
        // The crop runs first, so the corners are rounded on the cropped image.
        return new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(px));
    }
}
