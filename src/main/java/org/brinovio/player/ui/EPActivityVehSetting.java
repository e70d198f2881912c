/*
 * Vehicle setting screen that lets the user choose whether the camera faces up or down. The choice
 * is stored as a CameraRotationDao record with id "PANOD", where a true upload flag means up.
 * onCreate builds a two-item list, up at index 0 and down at index 1. It reads the native player
 * matrix state into a field, then reads the stored record to set the label and mark which item is
 * checked. A missing record counts as up. Tapping the rotation row opens a bottom wheel. The
 * chosen item is written back, inserting the record if absent and updating it otherwise, and the
 * label is changed to match.
 */
package org.brinovio.player.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPPercentLinearLayout;
import org.brinovio.player.dao.CameraRotationDao;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import com.brinovio.eapilpanorama.dao.PlayerMatrixState;

/**
 * 车载系统设置
 */
public class EPActivityVehSetting extends BrinovioActivity{

    /**
     * 返回键
     */
    @ViewInject(click = "onClick",id = R.id.ep_veh_btn_veh_nav_back)
    private TextView set_back_btn;
    /**
     * 设备方向
     */
    @ViewInject(click = "onClick",id = R.id.epl_veh_device_veh_rotation)
    private EPPercentLinearLayout device_rotation;
    /**
     * 方向文本切换
     */
    @ViewInject(id = R.id.ep_veh_tx_pano_veh_rotation)
    private TextView tx_device_rotation;
    /**
     * 存储列表数据
     */
    private ArrayList<EPTypeBean> mList = new ArrayList<>();

    /**
     * Filled by the native player call in onCreate.
     */
    private PlayerMatrixState playerMatrixState = new PlayerMatrixState();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ep_activity_veh_setting );
        EPNavHelpUtils.initState(this);
        // The list order is relied on elsewhere: showSelector treats position 1 as down and every
        // other position as up.
        EPTypeBean type1 = new EPTypeBean(0 ,getResources().getString(R.string.ep_tx_camera_up));
        EPTypeBean type2 = new EPTypeBean(1 ,getResources().getString(R.string.ep_tx_camera_down));
        mList.add(type1);
        mList.add(type2);
        //读取当前的方向文件
        IjkMediaPlayer.native_EpGetPlayerMatrixState(playerMatrixState);
        // When no record exists yet, the screen shows up as the default without saving anything.
        CameraRotationDao rotationDao = EPUtilsClass.getDb().findById("PANOD",CameraRotationDao.class);
        if (rotationDao != null){
            if (rotationDao.isUpload()){
                tx_device_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                mList.get(0).setNowChecked(true);
                mList.get(1).setNowChecked(false);
            }else{
                tx_device_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                mList.get(1).setNowChecked(true);
                mList.get(0).setNowChecked(false);
            }
        }else{
            tx_device_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
            mList.get(0).setNowChecked(true);
            mList.get(1).setNowChecked(false);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The back button finishes the screen, and the rotation row opens the wheel selector.
     */
    public void onClick (View view){
        switch(view.getId()){
            case R.id.ep_veh_btn_veh_nav_back:
                this.finish();
                break;
            case R.id.epl_veh_device_veh_rotation:
                showSelector();
                break;
            default:
                break;
        }
    }
    /**
     * The chosen position is persisted right away. Position 1 stores upload false (down), and any
     * other position stores true (up). findById decides between save for a new "PANOD" record and
     * update for an existing one, and the label text is then set to match.
     */
    private void showSelector() {
        Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                if (postion == 1) {
                    CameraRotationDao rotationDao = EPUtilsClass.getDb().findById("PANOD", CameraRotationDao.class);
                    if (rotationDao == null) {
                        rotationDao = new CameraRotationDao();
                        rotationDao.setName("PANOD");
                        rotationDao.setUpload(false);
                        EPUtilsClass.getDb().save(rotationDao);
                    } else {
                        rotationDao.setUpload(false);
                        EPUtilsClass.getDb().update(rotationDao);
                    }
                    tx_device_rotation.setText(getResources().getString(R.string.ep_tx_camera_down));
                } else {
                    CameraRotationDao rotationDao = EPUtilsClass.getDb().findById("PANOD", CameraRotationDao.class);
                    if (rotationDao == null) {
                        rotationDao = new CameraRotationDao();
                        rotationDao.setName("PANOD");
                        rotationDao.setUpload(true);
                        EPUtilsClass.getDb().save(rotationDao);
                    } else {
                        rotationDao.setUpload(true);
                        EPUtilsClass.getDb().update(rotationDao);
                    }
                    tx_device_rotation.setText(getResources().getString(R.string.ep_tx_camera_up));
                }
            }
        });
    }
}
