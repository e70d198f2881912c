/*
 * Shows a device-choice page in a ViewPager with one dot indicator per page. Its connect button
 * leads to device selection when the user is signed in, or to the login screen first. views holds
 * the page views built once in initialize; the adapter hands back those same objects, and
 * onPageSelected keeps currentPosition and the selected dot in step. After login, onActivityResult
 * opens device selection if a token now exists.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.utility.EPNonDoubleClickListener;
import org.brinovio.player.utility.EPUtilsClass;

/**
 * 选择设备
 */
public class EPChoseDevFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private View view;
    private ImageView[] indicators;
    /**
     * Index of the selected page, reset in initialize and updated by onPageSelected. The connect
     * button treats the user as ready only when this is 0.
     */
    private int currentPosition = 0;
    private Button btn_connect;
    /**
     * Page views reused across instantiateItem calls. initialize clears the list first, so a
     * recreated fragment view does not append duplicates.
     */
    private List<View> views = new ArrayList<View>();
    private LayoutInflater inflater;
    /**
     * Page to open on. onCreateView always sets it to 0, and initialize clamps it into range
     * before use.
     */
    private int showPosition;            //滑动在那个项上

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_layout_device, container, false);
        this.inflater = inflater;
        showPosition = 0;
        initialize();
        return view;
    }

    /**
     * 初始化
     */
    private void initialize() {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.ep_chg_dev_pager);
        LinearLayout indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
        btn_connect = (Button) view.findViewById(R.id.ep_chg_dev_connect);
        TextView tx_learn_more = (TextView) view.findViewById(R.id.tx_leran_more);
        tx_learn_more.setOnClickListener(new NoDoubleClickListener());
        btn_connect.setOnClickListener(new NoDoubleClickListener());
        views.clear();
        // Only one page is added, so the pager and the indicator row each hold a single item.
        views.add(inflater.inflate(R.layout.ep_compon_dev_fourth, null));

        // One indicator per page, sized from views after the list is filled.
        indicators = new ImageView[views.size()];
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            View indicator = inflater.inflate(R.layout.ep_view_indicator, null);
            indicators[i] = (ImageView) indicator.findViewById(R.id.image_indicator);
            // 给小圆点之间设置间隔
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 15-pixel left margin on every dot, including the first, spaces the dots apart.
            lp.setMargins(15, 0, 0, 0);
            indicator.setLayoutParams(lp);
            indicatorLayout.addView(indicator);
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter();
        setIndicatorCenter();
        // Dot 0 is marked directly here rather than through a page-change callback.
        setIndicator(0);
        currentPosition = 0;
        // Keeps up to three pages on each side of the current one attached instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        if (showPosition < 0 || showPosition >= views.size()) {
            showPosition = 0;
        }
        viewPager.setCurrentItem(showPosition);
    }

    public void setIndicatorCenter() {

    }

    /**
     * 设置滑动的圆点
     */
    private void setIndicator(int index) {
        // All dots are reset first, then only the one at index is marked. An index past the end
        // leaves every dot unselected instead of throwing.
        for (ImageView imageIndicator : indicators) {
            imageIndicator.setBackgroundResource(R.drawable.ep_spot_normal);
        }
        if (indicators.length > index) {
            indicators[index].setBackgroundResource(R.drawable.ep_spot_selected);
        }
    }

    /**
     * viewpager的适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the View itself, which is exactly what instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view here is required because the same View object is added again
            // later, and a View can have only one parent.
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on a data-set
            // change and rebuild it.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Keeps currentPosition and the dots in step with swipes.
     */
    @Override
    public void onPageSelected(int arg0) {
        currentPosition = arg0;
        setIndicator(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 判断是否登陆
     *
     * @return resutl
     */
    private boolean isLogin() {
        // Logged in means the stored token is non-null and non-empty.
        String token = EPUtilsClass.getToken();
        return token != null && !token.isEmpty();
    }

    @Override
    public void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);
        // Request 4 is the login launched from the connect button. Only result code 5 with a token
        // present continues, and this path starts EPChooseDeviceActivity without the device_type
        // extra.
        if (requstCode == 4 && resultCode == 5) {
            if (isLogin()) {
                Intent intent = new Intent(getActivity(), EPChooseDeviceActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Handler shared by the connect button and the learn-more text, each given its own instance in
     * initialize; it dispatches on view id.
     */
    private class NoDoubleClickListener extends EPNonDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ep_chg_dev_connect:
                    // When logged in on page 0, this goes straight to device selection tagged with
                    // device_type pano c. Otherwise, including on any other page, the login screen
                    // opens for request 4.
                    if (currentPosition == 0 && isLogin()) {
                        Intent connect = new Intent(getActivity(), EPChooseDeviceActivity.class);
                        connect.putExtra("device_type", "pano c");
                        startActivity(connect);
                    } else {
                        Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                        startActivityForResult(intent, 4);
                    }
                    break;
                case R.id.tx_leran_more:
                    // Opens the fixed web page through the standard VIEW action, so the system
                    // picks which app handles it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.panoramic-vendor.example");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
            }
        }

    }
}
