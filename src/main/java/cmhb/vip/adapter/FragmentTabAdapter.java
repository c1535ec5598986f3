/*
 * Supplies a fixed list of fragments to a ViewPager by position, with the page count equal to the
 * size of the list.
 */
package cmhb.vip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    /**
     * Not assigned in this class, so it stays null unless something else sets it.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, which keeps get within the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles, each tab label is empty instead of causing an exception.
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }
}
