/*
 * Binds message rows: the sender's name, the content, the send time to the minute, the sender's
 * avatar and the message's first image. Tapping that image passes it to PhotoActivity. Timestamps
 * are seconds and are multiplied by 1000 for Date.
 */
package cmhb.vip.adapter;

import android.view.View;
import android.widget.ImageView;

import cmhb.vip.R;
import cmhb.vip.activity.PhotoActivity;
import cmhb.vip.base.BaseAdapter;
import cmhb.vip.model.Msg;
import cmhb.vip.utils.glide.ImageLoader;
import cmhb.vip.utils.glide.ImageOptions;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgListAdapter extends BaseAdapter {

    private SimpleDateFormat dateFormat;

    public MsgListAdapter() {
        super(R.layout.item_msg);

        dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd HH:mm");
    }

    protected void bindMsg(BaseViewHolder helper, final Msg.MsgBean msg) {
        helper.setText(R.id.tv_name, msg.getSend_user_name())
                .setText(R.id.tv_content, msg.getContent())
                .setText(R.id.tv_time, dateFormat.format(new Date(msg.getCreated_time() * 1000L)));

        ImageView ivHead = helper.getView(R.id.iv_header);
        ImageView ivContent = helper.getView(R.id.iv_content);
        // The avatar goes through ImageLoader with a placeholder colour. The content image is
        // loaded with Glide directly, so it gets rounded corners but no placeholder.
        ImageLoader.with(ivHead)
                .load(msg.getSend_head_icon())
                .placeholder(R.color.c_eeeeee)
                .apply(ImageOptions.roundedCorners(4.0F))
                .into(ivHead);
        Glide.with(ivContent)
                .load(msg.getFirst_img())
                .apply(ImageOptions.roundedCorners(4.0F))
                .into(ivContent);


        // Set again on every bind. Because the anonymous class captures the final msg, a recycled
        // row always opens the image of the message it now shows.
        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoActivity.start(mContext, msg.getFirst_img());
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMsg(helper, (Msg.MsgBean) item);
    }
}
