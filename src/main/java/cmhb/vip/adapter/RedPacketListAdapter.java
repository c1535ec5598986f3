/*
 * Binds red-packet rows in one of two modes, fixed for each adapter by the mine flag. For other
 * users' packets, a row shows the sender's name and avatar, the stock received and the time, with
 * the like, read and comment counts hidden. For the user's own packets, it shows the logged-in
 * name and avatar from AppSession, the amount sent, the time and the counts. Each branch picks an
 * image request and a URL, then a single shared load fills the header view.
 */
package cmhb.vip.adapter;


import cmhb.vip.R;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.model.ListRedPacketBean;
import cmhb.vip.utils.glide.ImageLoader;
import cmhb.vip.utils.glide.ImageRequestManager;
import cmhb.vip.utils.session.AppSession;

import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RedPacketListAdapter extends BaseAdapter {

    private SimpleDateFormat dateFormat;

    /**
     * Set at construction and never changed, so recycled rows never switch between the two
     * branches.
     */
    private boolean mine;

    public RedPacketListAdapter(boolean mine) {
        super(R.layout.item_list_red_packet);

        this.mine = mine;

        dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
    }

    protected void bindRedPacket(BaseViewHolder helper, ListRedPacketBean bean) {

        ImageRequestManager requestManager;
        String url;

        // setGone with false hides a view, which here hides all three counts. In the own-packet
        // branch only the read count is made visible again; the like and comment counts keep the
        // visibility the layout gives them.
        if (!mine) {
            // 不是从个人红包
            // 用户

            helper.setText(R.id.tv_title, bean.getSend_user_name())
                    .setText(R.id.tv_content, "获得" + bean.getStock() + "红包股")
                    .setText(R.id.tv_time, dateFormat.format(new Date(bean.getCreated_time() * 1000L))) // 创建时间
                    .setGone(R.id.tv_like_count, false) // 喜欢
                    .setGone(R.id.tv_read_count, false) // 浏览
                    .setGone(R.id.tv_comment_count, false); // 评论
            // The request is bound to the header view it will load into.
            requestManager = ImageLoader.with(helper.getView(R.id.iv_header));
            url = bean.getSend_head_icon();
        } else {
            // 个人红包
            // 用户名称

            helper.setText(R.id.tv_title, AppSession.getUserName())
                    .setText(R.id.tv_content, "发出" + bean.getTotal_money() + "元")
                    .setText(R.id.tv_time, dateFormat.format(new Date(bean.getCreated_time() * 1000L))) // 创建时间
                    .setText(R.id.tv_like_count, bean.getTotal_like_amount())
                    .setText(R.id.tv_read_count, bean.getTotal_view_amount())
                    .setGone(R.id.tv_read_count, true)
                    .setText(R.id.tv_comment_count, bean.getTotal_comment_amount());
            // In own-packet mode, the name and avatar come from the session rather than from the
            // packet, so every row shows the same user.
            requestManager = ImageLoader.with(helper.getView(R.id.iv_header));
            url = AppSession.getHeadIcon();
        }

        // Shared by both branches: the placeholder colour is shown until the avatar loads.
        requestManager.load(url)
                .placeholder(R.color.c_eeeeee)
                .into(helper.getView(R.id.iv_header));

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRedPacket(helper, (ListRedPacketBean) item);
    }
}
