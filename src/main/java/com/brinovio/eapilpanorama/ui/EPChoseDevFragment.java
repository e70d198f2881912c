/*
 * Shows a device page with a button that starts device setup. The button opens the device-choice
 * screen when a token is stored, and the login screen with a "login" extra of "device" when none
 * is. A "learn more" link is shown only when EPConstantValue.isBrinovioApp() is true, and it opens
 * a web page through an ACTION_VIEW intent. The pager is fed from the views list through
 * ViewPagerAdapter, which currently holds a single inflated page.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPNonDoubleClickListener;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import java.util.ArrayList;
import java.util.List;

public class EPChoseDevFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private View view;
    /**
     * Reset to 0 in onCreateView and never changed afterwards, so the pager always opens on the
     * first page.
     */
    private int showPosition;
    private List<View> views = new ArrayList<View>();
    /**
     * Kept from onCreateView so initialize can inflate the pager pages.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_layout_device, container, false);
        this.inflater = inflater;
        showPosition = 0;
        initialize();

        return view;
    }

    private void initialize() {

        if(!EPConstantValue.isBrinovioApp()) {
            view.findViewById(R.id.ep_tx_learn_more).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ep_tx_learn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.vendor.example"));
                    startActivity(intent);
                }
            });
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.ep_chg_dev_pager);
        Button btnHaveDev = (Button) view.findViewById(R.id.ep_chg_dev_connect);

        btnHaveDev.setOnClickListener(new NoDoubleClickListener());
        // Cleared first because the list is a field that outlives the fragment's view; without
        // this, each new onCreateView would append another copy of the page.
        views.clear();
        views.add(inflater.inflate(R.layout.ep_compon_dev_fourth, null));
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter();
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(vpAdapter);

        // Clamps the start index into the list's range; with one page, any value other than 0
        // becomes 0.
        if(showPosition < 0 || showPosition >= views.size())
            showPosition = 0;

        viewPager.setCurrentItem(showPosition);
    }

    /**
     * Logged in means only that EPUtilsClass.getToken() returns a non-null, non-empty string; the
     * token is not checked any further.
     */
    private boolean isLogin() {
        String token = EPUtilsClass.getToken();
        if(token == null || token.isEmpty())
            return false;

        return true;
    }

    private class NoDoubleClickListener extends EPNonDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ep_chg_dev_connect:
                    if(isLogin()) {
                        Intent intent = new Intent(EPChoseDevFragment.this.getActivity(),
                                EPChooseDeviceActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(EPChoseDevFragment.this.getActivity(),
                                EPLoginActivity.class);

                        intent.putExtra("login", "device");
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Serves the prebuilt views from the list instead of inflating per position. instantiateItem
     * adds the same View instance, and destroyItem must remove it first, because a view can have
     * only one parent.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // destroys and re-instantiates each page from the list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int position) {}
}
