/*
 * Binds blocked-user rows. Each row shows the user's name and avatar, with a placeholder colour
 * until the image loads, and registers the delete view as a child click so that whoever handles
 * item child clicks can act on that user.
 */
package cmhb.vip.adapter;


import cmhb.vip.R;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.model.UserInfo;
import cmhb.vip.utils.glide.ImageLoader;

import com.chad.library.adapter.base.BaseViewHolder;

// 黑名单列表适配器
public class BlackListAdapter extends BaseAdapter {

    public BlackListAdapter() {
        super(R.layout.item_black_list);
    }

    // 绑定用户
    protected void bindUser(BaseViewHolder helper, UserInfo bean) {

        // addOnClickListener only registers the child view; its clicks go to the adapter's item
        // child click listener.
        helper.setText(R.id.tv_name, bean.getUser_name())
                .addOnClickListener(R.id.tv_del);

        ImageLoader.with(helper.getView(R.id.iv_header))
                .load(bean.getHead_icon())
                .placeholder(R.color.c_eeeeee)
                .into(helper.getView(R.id.iv_header));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a UserInfo, or the cast fails.
        bindUser(helper, (UserInfo) item);
    }
}
