/*
 * Supplies the three top-level pages of a pager: a MainFragment at position 0, a SignFragment at 1
 * and an AuthorizationHomeFragment at 2. Each is created on first request and kept in
 * fragmentCache under a fixed key, so a repeated getItem for a position returns the same instance.
 * Positions outside 0 to 2 return null.
 */
package com.branerio.app.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;

import com.branerio.app.sign.SignFragment;

public class FragmentMainAdapter extends FragmentPagerAdapter {
    /**
     * Page count returned by getCount; getItem handles exactly these three positions.
     */
    private final int pageCount = 3;
    private ArrayMap<String, Fragment> fragmentCache;
    private Context context;

    public FragmentMainAdapter(FragmentManager fm, Context context) {
        super(fm);
        fragmentCache = new ArrayMap<>();
        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = fragmentCache.get("main");
                if (fragment == null) {
                    fragment = MainFragment.newInstance();
                    fragmentCache.put("main", fragment);
                }
                break;
            case 1:
                fragment = fragmentCache.get("history");
                if (fragment == null) {
                    fragment = SignFragment.newInstance();
                    fragmentCache.put("history", fragment);
                }
                break;
            case 2:
                fragment = fragmentCache.get("empower");
                if (fragment == null) {
                    fragment = AuthorizationHomeFragment.newInstance();
                    fragmentCache.put("empower", fragment);
                }
                break;
        }
        return fragment;
    }

    /**
     * Delegates to FragmentPagerAdapter, which reuses a fragment already in the FragmentManager
     * and calls getItem only when none is found.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No titles are supplied for these pages.
        return null;
    }
}
