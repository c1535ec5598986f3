package cmhb.vip.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * A list adapter on one item layout; subclasses bind a row in convert.
 */
public abstract class BaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public BaseAdapter(int layoutResId) {
        // Starts with an empty list, never null, so rows can be added before any data is set.
        super(layoutResId, new ArrayList<T>());
    }
}
