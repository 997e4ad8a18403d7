package eu.dalbetix.app.portal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.dalbetix.app.portal.App;
import eu.dalbetix.app.portal.R;

/**
 * Phone main screen: tabs News (0), Ads (1) and Energy (2). The tab to show is read from
 * PREF_SELECT_TAB in MesServices.prefs (written by MainActivity for a notification tap) each time
 * the fragment resumes, then removed, so that it only applies once.
 */
public class MainFragmentHandset extends Fragment {

    private static final String PREF_SELECT_TAB = "PREF_SELECT_TAB";

    private static final int[] TAB_TITLES = {R.string.title_news, R.string.title_ads, R.string.title_energy};

    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_handset, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.main_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NewsFragment();
                    case 1:
                        return new AdsFragment();
                    default:
                        return new EnergyFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getContext().getSharedPreferences(App.PREF_FILE_NAME, Context.MODE_PRIVATE);
        int selectedTab = prefs.getInt(PREF_SELECT_TAB, -1);
        if (selectedTab >= 0 && selectedTab < TAB_TITLES.length) {
            mViewPager.setCurrentItem(selectedTab);
        }
        prefs.edit().remove(PREF_SELECT_TAB).apply();
    }

    /**
     * @return the position of the tab shown: 0 news, 1 ads, 2 energy
     */
    public int getSelectedTabPosition() {
        return mViewPager != null ? mViewPager.getCurrentItem() : -1;
    }

    /**
     * Results of the activities that AdsFragment starts through this fragment land here and are
     * handed to it. Only AdsFragment gets them: EnergyFragment uses the same request code for its
     * own requests, which reach it directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof AdsFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
