/*
 * Hosts the main screen: a pager of three fragments (device list, local videos, account) driven by
 * three bottom tabs whose check boxes mirror the current page. onCreate loads the layout, starts a
 * background lookup of device-specific settings, initialises the render SDK and the status bar,
 * and then builds the pager. onResume re-syncs the tab checks, asks for phone-state permission,
 * registers with the activity manager and shows the user-rights dialog until it is accepted.
 * Switching to the local-video page is gated on read and write storage permission, whose grant
 * results arrive in onRequestPermissionsResult.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.SimpleFragmentPagerAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPViewPager;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPUserRightsDialog;
import com.brinovio.eapilpanorama.utility.utils.CheckAppVersionHelper;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.lib.BrinovioRenderSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brinovio.master.core.EPActivityManager;

/**
 * 主页面
 */
public class EPMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Pager pages in index order 0 = device, 1 = local, 2 = account; swithBottomChecked and
     * onClick rely on these same positions.
     */
    private List<Fragment> views = new ArrayList<Fragment>();
    private int showPosition;
    private CheckBox imbEquip;
    private CheckBox imbLocal;
    private CheckBox imbAcount;
    private RelativeLayout lrEquip;
    private RelativeLayout lrLocal;
    private RelativeLayout lrAcount;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;

    private EPChoseDevFragment devFragment;
    private EPLocalVideoFragment localFragment;
    private EPAccountFragment accountFragment;
    private EPUserRightsDialog mUserRightsDialog;
    private EPViewPager viewPager;
    /**
     * Set to true only in onRequestPermissionsResult; once both flags are true, a tap on the local
     * tab switches pages without calling the permission helpers again.
     */
    private boolean isRequestReadPermission = false;
    private boolean isRequestWritePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_change_device);
        initSuitOS();
        initRenderEnvironment();
        EPNavHelpUtils.initState(this);
        // Must be set before initialize, which reads it to choose the pager's starting page.
        showPosition = 0;
        initialize();
        // 检查更新
        CheckAppVersionHelper.checkForUpdate(this);
    }

    /**
     * Runs on the application executor so the asset read stays off the UI thread. The lookup key
     * is model, release and SDK joined with no separator, e.g. model "X1", release "9", SDK "28"
     * give "X1928". When the key is present in the asset table, its number is stored through
     * setSuit; otherwise the application value is left as it was.
     */
    private void initSuitOS() {
        EPApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String phoneInfo = Build.MODEL;
                    phoneInfo += Build.VERSION.RELEASE;
                    phoneInfo += Build.VERSION.SDK;
                    InputStreamReader inputReader = new InputStreamReader(getAssets().open("suit.txt"), "UTF-8");
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    StringBuilder allText = new StringBuilder();
                    String line = "";
                    // Lines are appended with no separator, so only "-" splits entries and an
                    // entry may span several lines of the file.
                    while ((line = bufReader.readLine()) != null) {
                        allText.append(line);
                    }
                    bufReader.close();
                    inputReader.close();
                    // Each entry must be "key,number". An entry without a comma or with a
                    // non-numeric value throws, the catch below ends the whole lookup, and no
                    // value is stored.
                    String[] filterPhone = allText.toString().split("-");
                    HashMap<String, Integer> suitMaps = new HashMap<>();
                    for (int i = 0; i < filterPhone.length; i++) {
                        String[] suit = filterPhone[i].split(",");
                        // A later entry with the same key overwrites an earlier one.
                        suitMaps.put(suit[0], Integer.parseInt(suit[1]));
                    }
                    if (suitMaps.containsKey(phoneInfo)) {
                        EPApplication.getInstance().setSuit(suitMaps.get(phoneInfo));
                    }

                } catch (Exception e) {
                    // Any failure, including a missing asset, is only logged and leaves the suit
                    // value unchanged.
                    e.printStackTrace();
                }
            }
        });

    }

    private void initialize() {
        lrEquip = (RelativeLayout) findViewById(R.id.ep_lr_equip);
        lrLocal = (RelativeLayout) findViewById(R.id.ep_lr_local);
        lrAcount = (RelativeLayout) findViewById(R.id.ep_lr_account);

        imbEquip = (CheckBox) findViewById(R.id.ep_imb_equip);
        imbLocal = (CheckBox) findViewById(R.id.ep_imb_local);
        imbAcount = (CheckBox) findViewById(R.id.ep_imb_account);
        lrEquip.setOnClickListener(this);
        lrLocal.setOnClickListener(this);
        lrAcount.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new SimpleFragmentPagerAdapter(fragmentManager);
        devFragment = new EPChoseDevFragment();
        localFragment = new EPLocalVideoFragment();
        accountFragment = new EPAccountFragment();

        views.add(devFragment);
        views.add(localFragment);
        views.add(accountFragment);
        // The adapter receives the list in the order above, so list index equals pager position.
        pagerAdapter.setFragments(views);
        viewPager = (EPViewPager) findViewById(R.id.ep_dev_main_pager);
        viewPager.setAdapter(pagerAdapter);
        // Passing false jumps straight to the page without a scroll animation, as in every page
        // switch in this class.
        viewPager.setCurrentItem(showPosition, false);
        // A limit of 3 is more than the two other pages, so all three fragments are kept alive
        // once created and none is rebuilt on tab changes.
        viewPager.setOffscreenPageLimit(3);
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the shared manager's list when it is destroyed.
        EPActivityManager.getActivityManager().popActivity(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // pushActivity is called in both onPause and onResume, so the manager is told about this
        // activity on every pause and resume.
        EPActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onResume() {
        // The permission check and the tab re-sync run before super.onResume; the checks follow
        // whatever page the pager still holds.
        requestPhoneStatePermission();
        swithBottomChecked();
        super.onResume();
        EPActivityManager.getActivityManager().pushActivity(this);
        checkConfirmUserRights();
    }

    /**
     * Runs on every resume until the rights are confirmed. One dialog instance is reused, and its
     * listener is set again each time it is shown. Disagreeing leaves the dialog open and shows a
     * 2000 ms toast, so only agreeing stores the confirmation and dismisses it.
     */
    private void checkConfirmUserRights() {
        if (!EPCommonMethod.isConfirmUserRights(EPMainActivity.this)) {
            if (mUserRightsDialog == null) {
                mUserRightsDialog = new EPUserRightsDialog(EPMainActivity.this);
            }
            if (!mUserRightsDialog.isShowing()) {
                mUserRightsDialog.setConfirmClickListener(new EPUserRightsDialog.ConfirmClickListener() {
                    @Override
                    public void onConfirmClick(boolean isAgree) {
                        if (isAgree) {
                            EPCommonMethod.setConfirmUserRights(EPMainActivity.this, true);
                            mUserRightsDialog.dismiss();
                        } else {
                            ShowToast.makeTextAnim(EPMainActivity.this, R.string.ep_not_agree_user_rights, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }
                    }
                });
                mUserRightsDialog.show();
            }

        }
    }

    /**
     * Makes exactly one check box checked to match the pager; a position outside 0 to 2 leaves the
     * checks untouched, and a null pager is skipped.
     */
    private void swithBottomChecked() {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            switch (currentPosition) {
                case 0:
                    imbEquip.setChecked(true);
                    imbLocal.setChecked(false);
                    imbAcount.setChecked(false);
                    break;
                case 1:
                    imbEquip.setChecked(false);
                    imbLocal.setChecked(true);
                    imbAcount.setChecked(false);
                    break;
                case 2:
                    imbEquip.setChecked(false);
                    imbLocal.setChecked(false);
                    imbAcount.setChecked(true);
                    break;

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background rather than finishing this activity, and the
        // event still falls through to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gatekeeper for the local-video tab: the page changes only when both storage permissions are
     * known or reported as granted.
     */
    private void requestReadPermission() {
        if (isRequestReadPermission && isRequestWritePermission) {
            imbEquip.setChecked(false);
            imbLocal.setChecked(true);
            imbAcount.setChecked(false);
            viewPager.setCurrentItem(1, false);
        } else {
            boolean hasReadPermission = EPCommonMethod.requestReadPermission(this);
            // Write permission is requested only after read permission is already held, because of
            // the short-circuit; when either helper returns false, the page stays put and the user
            // must tap the tab again after granting.
            boolean hasWritePermission = hasReadPermission && EPCommonMethod.requestWritePermission(this);
            if (hasReadPermission && hasWritePermission) {
                imbEquip.setChecked(false);
                imbLocal.setChecked(true);
                imbAcount.setChecked(false);
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * 检查获取手机IMEI权限
     */
    private void requestPhoneStatePermission() {
        // When the permission is already held, the IMEI is registered at once; otherwise the
        // result arrives later in onRequestPermissionsResult under REQUEST_PHONE_STATE_PERMISSION.
        boolean hasReadPhoneStatePermission = EPCommonMethod.reuqestPhoneStatePermission(this);
        if (hasReadPhoneStatePermission) {
            EPApplication.getInstance().setHasPhoneStatePermission(true);
            BrinovioAlarmPushTools.getInstance().registerIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code looks only at the first result; an empty result array, as from a
        // cancelled request, changes nothing.
        if (requestCode == EPCommonMethod.REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestReadPermission = true;
            }
        }
        if (requestCode == EPCommonMethod.REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestWritePermission = true;
            }
        }
        // Performs the same two steps as requestPhoneStatePermission when the grant arrives
        // asynchronously.
        if (requestCode == EPCommonMethod.REQUEST_PHONE_STATE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EPApplication.getInstance().setHasPhoneStatePermission(true);
                BrinovioAlarmPushTools.getInstance().registerIMEI();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab maps both its check box id and its container id to the same action, so a click
        // reaching either view switches the same page.
        switch (v.getId()) {
            case R.id.ep_imb_equip:
            case R.id.ep_lr_equip:
                imbEquip.setChecked(true);
                imbLocal.setChecked(false);
                imbAcount.setChecked(false);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.ep_imb_local:
            case R.id.ep_lr_local:
                // The local tab does not set its checks here; requestReadPermission does that only
                // when storage permission allows the switch.
                requestReadPermission();
                break;
            case R.id.ep_imb_account:
            case R.id.ep_lr_account:
                imbEquip.setChecked(false);
                imbLocal.setChecked(false);
                imbAcount.setChecked(true);
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    /**
     * Called from onCreate before initialize, so the render SDK is set up before any fragment is
     * created.
     */
    private void initRenderEnvironment(){
        BrinovioRenderSDK.getInstace().initRenderSDK();
    }
}
