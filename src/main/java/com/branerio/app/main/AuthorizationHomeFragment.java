/*
 * Hosts two authorization tabs in a pager with a top indicator and refreshes whichever page
 * becomes visible. onCreate builds or recovers the two child fragments, and the inner adapter
 * returns them by position. Page swipes, title clicks and a ShowAuthorizationEvent from the
 * EventBus all move the pager, and a newly selected page is refreshed through refreshPage.
 * currentPage keeps the last chosen index for refreshCurrentPage. EventBus registration lasts from
 * onCreate to onDestroy, so an event can arrive while no view exists, which is why the handler
 * checks the pager for null.
 */
package com.branerio.app.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseFragment;
import com.branerio.app.empower.EmpowerFragment;
import com.branerio.app.view.BaseViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorizationHomeFragment extends BaseFragment {
    private BaseViewPager viewPager;

    private AuthorizationFragment authFragment;
    private EmpowerFragment empowerFragment;

    private MagicIndicator indicator;
    /**
     * Tab labels. Their count also sets the page count of both the pager adapter and the
     * indicator; index 0 maps to authFragment and index 1 to empowerFragment.
     */
    private String[] titles = new String[]{"免密码授权", "个人授权"};

    private HomePagerAdapter pagerAdapter;
    /**
     * Last selected index, updated by onPageSelected and by title clicks; it starts at 0 to match
     * the initial setCurrentItem(0).
     */
    private int currentPage;

    public static AuthorizationHomeFragment newInstance() {
        AuthorizationHomeFragment fragment = new AuthorizationHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second registration of the same instance, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fresh children are made first so both fields are set even when nothing was restored;
        // after recreation, the loop below swaps in the instances the child manager already holds.
        authFragment = AuthorizationFragment.newInstance();
        empowerFragment = EmpowerFragment.newInstance();
        // After recreation the pager reuses the children restored by the child fragment manager.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof AuthorizationFragment) {
                    authFragment = (AuthorizationFragment) child;
                } else if (child instanceof EmpowerFragment) {
                    empowerFragment = (EmpowerFragment) child;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. When the position differs from the shown page, onPageSelected
     * then records and refreshes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShowAuthorizationEvent event) {
        if (null != viewPager) {
            viewPager.setCurrentItem(event.getPosition());
        }
    }


    /**
     * Re-selects the last page and refreshes it explicitly, because setCurrentItem on the page
     * already shown does not fire onPageSelected.
     */
    public void refreshCurrentPage(){
        if (null != viewPager){
            viewPager.setCurrentItem(currentPage);
            refreshPage(currentPage);
        }
    }
    /**
     * Indices other than 0 and 1 are ignored. For AuthorizationFragment, onRefresh drops the
     * pending poll and the countdown before re-reading the state.
     */
    public void refreshPage(int page){
        if (page == 0){
            authFragment.onRefresh();
        }else if (page == 1){
            empowerFragment.onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorization_home, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        indicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (BaseViewPager) view.findViewById(R.id.vp);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after this call, so the initial selection triggers no refresh;
        // AuthorizationFragment refreshes itself in onResume.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                refreshPage(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupIndicator();
    }

    private void setupIndicator() {
        if (null == indicator || viewPager == null || pagerAdapter == null) return;

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_text_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_text_color_red));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                simplePagerTitleView.setOnClickListener(view -> {
                    onTitleClick(index, view);
                });
                return simplePagerTitleView;
            }

            // Moves the pager and sets currentPage; when the index differs from the shown page,
            // onPageSelected also fires and refreshes that page.
            private void onTitleClick(int index, View v) {
                viewPager.setCurrentItem(index);
                currentPage = index;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineWidth(UIUtil.dip2px(mContext, 35));
                indicator.setColors(mContext.getResources().getColor(R.color.toolbar_default_color));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
        // An empty ColorDrawable, whose only size is its 15dp intrinsic width, acts as a blank gap
        // between the titles in the divider mode set here.
        titleContainer.setShowDividers(2);
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(mContext, 15);
            }
        });
        // Binds the indicator to the pager so swipes move the line and switch the highlighted
        // title.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fields rather than new instances, so the fragments recovered in onCreate are
         * the ones shown; any position other than 1 gets authFragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return empowerFragment;
            }
            return authFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
