/*
 * Fragment that inflates the share layout and keeps the inflater it was given. When a click from
 * the ep_lr_login view reaches its onClick, it starts EPLoginActivity.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.ui.EPPercentLinearLayout;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;

public class EPShareFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout ep_lr_login;
    private EPPercentLinearLayout ep_lr_personal;
    private LayoutInflater inflater;
    private TextView tx_fragment_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ep_activity_share, container, false);
        this.inflater = inflater;
        initView();
        return view;
    }

    private void initView() {
    }

    @Override
    public void onClick(View v) {
        // Only the ep_lr_login id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.ep_lr_login: {
                Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                startActivity(intent);
                break;
            }


        }
    }


}
