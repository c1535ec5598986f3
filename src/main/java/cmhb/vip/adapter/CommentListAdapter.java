/*
 * Binds comment rows: the commenter's name, the text, the creation time formatted to the minute,
 * and the avatar. created_time is treated as seconds since the epoch and is converted to
 * milliseconds for Date.
 */
package cmhb.vip.adapter;


import cmhb.vip.R;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.model.RedPacketCommentBean;
import cmhb.vip.utils.glide.ImageLoader;

import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentListAdapter extends BaseAdapter {

    /**
     * One formatter per adapter, used only from bind calls. SimpleDateFormat is not thread-safe,
     * so it should stay on the UI thread.
     */
    private SimpleDateFormat dateFormat;

    public CommentListAdapter() {
        super(R.layout.item_comment);

        dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        // Replaces the locale's default pattern; the time zone stays the device default.
        dateFormat.applyPattern("yyyy-MM-dd HH:mm");
    }

    protected void bindComment(BaseViewHolder helper, RedPacketCommentBean bean) {
        // The long literal 1000L makes the product a long even if the getter returns an int. For
        // example, 1,700,000,000 seconds becomes 1,700,000,000,000 milliseconds instead of
        // overflowing.
        helper.setText(R.id.tv_name, bean.getUser_name())
                .setText(R.id.tv_content, bean.getContent())
                .setText(R.id.tv_time, dateFormat.format(new Date(bean.getCreated_time() * 1000L)));

        ImageLoader.with(helper.getView(R.id.iv_header))
                .load(bean.getHead_icon()).placeholder(R.color.c_eeeeee)
                .into(helper.getView(R.id.iv_header));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComment(helper, (RedPacketCommentBean) item);
    }
}
