/*
 * Binds a list of image strings. Each row loads its string into a single image view with corners
 * rounded by 4.0, showing a placeholder colour until loading ends.
 */
package cmhb.vip.adapter;


import cmhb.vip.R;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.utils.glide.ImageLoader;
import cmhb.vip.utils.glide.ImageOptions;

import com.chad.library.adapter.base.BaseViewHolder;

public class ImageListAdapter extends BaseAdapter {

    public ImageListAdapter() {
        super(R.layout.item_image_list);
    }

    // 绑定图片
    protected void bindImage(BaseViewHolder helper, String bean) {
        ImageLoader.with(mContext)
                .load(bean)
                .placeholder(R.color.c_eeeeee)
                .apply(ImageOptions.roundedCorners(4.0F))
                .into(helper.getView(R.id.iv));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be Strings; each string is handed to the loader as is.
        bindImage(helper, (String) item);
    }
}
