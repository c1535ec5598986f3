/*
 * Pages a fixed list of already built views. Each position's view itself serves as the page key:
 * it is added to the pager when instantiated and removed when destroyed. The views, and the state
 * they hold, therefore survive while they are off screen. Titles are optional.
 */
package cmhb.vip.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;
    private List<String> titles;

    /**
     * Without titles, every tab label is empty.
     */
    public ViewPagerAdapter(Context context, List<View> views) {
        this.views = views;
        this.context = context;
    }

    public ViewPagerAdapter(Context context, List<View> views, List<String> titles) {
        this.context = context;
        this.views = views;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view is returned as the key that isViewFromObject compares by identity. The
        // view must not already have another parent when it is added.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (titles == null) {
            return "";
        }
        // position comes from the pager and is below getCount, so titles needs at least as many
        // entries as there are views.
        return titles.get(position);
    }
}
