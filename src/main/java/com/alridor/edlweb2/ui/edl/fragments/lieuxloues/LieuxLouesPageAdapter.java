/*
 * Supplies the six tabs of the rented-premises screen to a pager. Each tab is a
 * LieuxLouesPageFragment built for one section, and every tab gets the same premises and EDL ids.
 * A map from position to live fragments is filled when a page is created or restored and emptied
 * when it is destroyed, so the screen can reach a current page through getFramentAtPosition.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LieuxLouesPageAdapter extends FragmentStatePagerAdapter {

    /**
     * The list order is the tab order; each page's index is what newInstance receives to choose
     * the section, and here it equals the page's position.
     */
    private static final List<Page> pageList = Arrays.asList(
            new Page(0, "Général"),
            new Page(1, "Vérifications"),
            new Page(2, "Extérieurs"),
            new Page(3, "Compteurs"),
            new Page(4, "Chauffage"),
            new Page(5, "Eau chaude")
    );

    private long idEdl;
    private final long idLL;
    /**
     * Holds only the fragments created through getItem or restored through instantiateItem that
     * have not been destroyed yet.
     */
    private final Map<Integer, LieuxLouesPageFragment> fragmentMap = new HashMap<>();

    public LieuxLouesPageAdapter(FragmentManager fragmentManager, long idLL, long idEdl) {
        super(fragmentManager);
        this.idLL = idLL;
        this.idEdl = idEdl;
    }

    @Override
    public Fragment getItem(int position) {
        LieuxLouesPageFragment fragment = LieuxLouesPageFragment.newInstance(pageList.get(position).index, idLL, idEdl);
        fragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment made by getItem or one rebuilt from saved state, and
        // both are recorded.
        LieuxLouesPageFragment fragment = (LieuxLouesPageFragment) super.instantiateItem(container, position);
        fragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removed after super, so a destroyed page is no longer returned by getFramentAtPosition.
        fragmentMap.remove(position);
    }

    /**
     * Returns null for a position with no live fragment.
     */
    public LieuxLouesPageFragment getFramentAtPosition(int position) {
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageList.get(position).title;
    }

    static class Page {
        final int index;
        final String title;

        public Page(int index, String title) {
            this.index = index;
            this.title = title;
        }
    }
}
