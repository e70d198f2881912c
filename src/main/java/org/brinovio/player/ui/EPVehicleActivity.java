/*
 * Hosts two pages in a swipeable pager under a segmented tab bar and a title bar: a camera page
 * backed by EPVehRemoteFragment and an SD card page backed by EPVehHistoryFragment. onCreate only
 * reads the intent extras and finds views. It then posts mLoadingRunnable, so the titles, both
 * fragments, the pager adapter and the title bar animations are set up after onCreate returns. The
 * remote fragment reports touches through ScreenTouch, which slides the title bar out or in. The
 * back key and the back button are forwarded to that fragment before the activity finishes, and
 * tab selection swaps the pager container's layout params.
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import org.brinovio.anplayer.R;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.player.utility.EPTouchClickListener;
import org.brinovio.player.utility.EPViewPager;
import org.brinovio.player.utility.utils.EPNavHelpUtils;
import org.brinovio.player.utility.utils.ViewFindUtils;

public class EPVehicleActivity extends FragmentActivity implements View.OnClickListener,EPTouchClickListener{
    private SegmentTabLayout mTabLayout;
    private EPViewPager mViewPager;
    /**
     * Two titles, matched by index to the two fragments for getPageTitle.
     */
    private String[] mTitles = new String[2];
    /**
     * Filled only by mLoadingRunnable, with the remote fragment at index 0 and the history
     * fragment at index 1; onClick, onKeyDown and the tab listener cast by those indexes.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;
    private RelativeLayout lr_veh_title_bar;
    private RelativeLayout lr_setting;
    private RelativeLayout lr_back;
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    private View mDecorView;
    private RelativeLayout lr_pager_continar;
    /**
     * The tab listener applies secondParams for the camera page and firstParams for the SD card
     * page to the pager container.
     */
    private RelativeLayout.LayoutParams secondParams ;
    private RelativeLayout.LayoutParams firstParams ;
    private String videoPath;
    private String videoTitle;
    private String videoTemplate;
    /**
     * Bound to the main thread's looper, because the activity is constructed there; it queues the
     * setup runnable and the title bar animations.
     */
    private Handler mHandler = new Handler();

    /**
     * The extra keys set here are the ones onCreate reads back: videoPath, videoTitle and
     * template.
     */
    public static Intent newIntent(Context context,String videoPath,String videoTitle,String template){
        Intent intent = new Intent(context,EPVehicleActivity.class);
        intent.putExtra("videoPath",videoPath);
        intent.putExtra("videoTitle",videoTitle);
        intent.putExtra("template",template);
        return intent;
    }
    /**
     * 跳转到生成新的Activity
     */
    public static void intentTo(Context context, String videoPath,String videoTitle,String tempalte){
        context.startActivity(newIntent(context,videoPath,videoTitle,tempalte));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_vehicle);
        EPNavHelpUtils.initState(this);
        videoPath  = getIntent().getStringExtra("videoPath");
        videoTemplate = getIntent().getStringExtra("template");
        videoTitle = getIntent().getStringExtra("videoTitle");
        lr_veh_title_bar = (RelativeLayout) findViewById(R.id.ep_lr_veh_ti_continar);
        lr_setting = (RelativeLayout) findViewById(R.id.ep_lr_veh_vehicle_setting);
        lr_back = (RelativeLayout) findViewById(R.id.ep_lr_veh_nav_back);
        lr_setting.setOnClickListener(this);lr_back.setOnClickListener(this);
        lr_pager_continar = (RelativeLayout) findViewById(R.id.ep_lr_pager_continar);
        mViewPager = (EPViewPager) findViewById(R.id.ep_vehicle_pager);
        mDecorView = getWindow().getDecorView();
        // Posting defers the tab and fragment setup until after onCreate returns; until it runs,
        // mFragments is empty.
        mHandler.post(mLoadingRunnable);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The manager is pushed on pause and on resume and popped on destroy, so the activity is
        // tracked in front and behind until it is gone.
        EPActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        EPActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ep_lr_veh_nav_back:
                EPVehRemoteFragment epVehRemoteFragment = (EPVehRemoteFragment) mFragments.get(0);
                if (epVehRemoteFragment != null){
                    epVehRemoteFragment.setmBackPressed(true);
                }
                finish();
                break;
            case R.id.ep_lr_veh_vehicle_setting:
                Intent intent = new Intent(this,EPActivityVehSetting.class);
                startActivity(intent);
            default:
                break;
        }
    }

    @Override
    public void ScreenTouch(boolean isTouch) {
        // The slide always runs on the main thread through mHandler, whichever thread calls this.
        mHandler.post(new animateRunnable(isTouch));
    }

    /**
     * 滑动效果切换的线程
     */
    private class animateRunnable implements Runnable{
        private boolean isShow = true;

        public animateRunnable(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void run() {
            // false slides the bar up with mHiddenAction and sets it GONE; true slides it down
            // with mShowAction and shows it. Both animations are created by mLoadingRunnable, so
            // this depends on that setup having run.
            if (!isShow){
                lr_veh_title_bar.startAnimation(mHiddenAction);
                lr_veh_title_bar.setVisibility(View.GONE);
            }else {
                lr_veh_title_bar.startAnimation(mShowAction);
                lr_veh_title_bar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSurfaceDestory() {
    }

    @Override
    public void onSurfaceCreated(boolean hasLoaded) { }

    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            String mtitle0 = getResources().getString(R.string.ep_tx_camera);
            String mtitle1 = getResources().getString(R.string.ep_tx_sdcard);
            mTitles[0] = mtitle0;mTitles[1] = mtitle1;
            // The tab layout is found through the decor view, and tab selections go to
            // MyTabSelectListener, which moves the pager to the chosen page.
            mTabLayout = ViewFindUtils.find(mDecorView, R.id.ep_vehicle_fl);
            mTabLayout.setTabData(mTitles);
            mTabLayout.setOnTabSelectListener(new MyTabSelectListener());
            // Both fragments share one Bundle. The intent's template extra is passed on under the
            // key videoTemplate, which EPVehHistoryFragment reads in onCreateView.
            Bundle extra = new Bundle();
            extra.putString("videoPath",videoPath);
            extra.putString("videoTemplate",videoTemplate);
            EPVehRemoteFragment remoteFragment = new EPVehRemoteFragment();
            remoteFragment.setArguments(extra);
            EPVehHistoryFragment historyFragment = new EPVehHistoryFragment();
            historyFragment.setArguments(extra);
            mFragments.add(remoteFragment);
            mFragments.add(historyFragment);
            // Keeps the title bar drawn above the pager when the pager container fills the whole
            // parent.
            lr_veh_title_bar.bringToFront();
            // With this call, the activity receives ScreenTouch callbacks from the remote
            // fragment.
            remoteFragment.setEpTouchClickListener(EPVehicleActivity.this);
            //ViewPager 设置个PagerAdapter
            mAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(0);
            //不设置预加载
            mViewPager.setOffscreenPageLimit(0);

            /**设置滑动动画效果*/
            mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            // Offsets are fractions of the bar's own height: the show animation moves it from
            // -1.0, one full height above, down to 0, and the hide animation does the reverse,
            // each over 300 ms.
            mShowAction.setDuration(300);
            mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            mHiddenAction.setDuration(300);

            initParams();
        }
    };

    /**
     * firstParams gets a BELOW rule on the title bar container so the page starts under the bar;
     * secondParams has no rule and fills the parent, leaving the page underneath the bar.
     */
    public void initParams(){
        secondParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        firstParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        firstParams.addRule(RelativeLayout.BELOW,R.id.ep_lr_veh_ti_continar);
    }
    /**
     * Serves the fragments already created in mFragments rather than building new ones in getItem;
     * the count and the titles follow that list and mTitles.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }


    private class MyTabSelectListener implements OnTabSelectListener{
        @Override
        public void onTabSelect(int position) {
            // Example: choosing tab 1 (SD card) applies firstParams, so the history grid starts
            // below the title bar; tab 0 applies secondParams, so the camera page spans the full
            // height under the bar.
            if (position == 1){
                EPVehHistoryFragment historyFragment = (EPVehHistoryFragment)mFragments.get(1);
                if (historyFragment != null) {
                    lr_pager_continar.setLayoutParams(firstParams);
                }
            }else {
                EPVehRemoteFragment remoteFragment = (EPVehRemoteFragment) mFragments.get(0);
                if (remoteFragment != null) {
                    lr_pager_continar.setLayoutParams(secondParams);
                }
            }
            mViewPager.setCurrentItem(position);
        }

        @Override
        public void onTabReselect(int position) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the remote fragment first, and super still receives it afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            EPVehRemoteFragment fragment = (EPVehRemoteFragment) mFragments.get(0);
            if (fragment != null){
                fragment.onKeyDown(keyCode,event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, so the custom pair of exit animations replaces the
        // default transition.
        overridePendingTransition(R.anim.ep_anim_view_out,R.anim.ep_anim_view_in);
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EPActivityManager.getActivityManager().popActivity(this);
    }
}
