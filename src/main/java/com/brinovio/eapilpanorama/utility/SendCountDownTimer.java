/*
 * Runs a countdown that writes the remaining whole seconds into a TextView through a
 * caller-supplied format string on each tick, and when time runs out shows the send button and
 * removes the TextView from layout.
 */
package com.brinovio.eapilpanorama.utility;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SendCountDownTimer extends CountDownTimer
{

    private Button btn_send;
    private TextView tx_send_time;
    private String sAgeFormat;

    /**
     *
     * @param millisInFuture 倒计时的时长,总时间
     * @param countDownInterval 倒计时的间隔，多久回调onTick()方法
     * @param tx_send_time 用户显示倒计时的TextView
     * @param btn_send 计时结束后显示的按钮
     * @param sAgeFormat 剩余时间显示 如："%d秒"
     */
    public SendCountDownTimer(long millisInFuture, long countDownInterval, TextView tx_send_time, Button btn_send, String sAgeFormat)
    {
        super(millisInFuture, countDownInterval);
        this.tx_send_time = tx_send_time;
        this.btn_send = btn_send;
        this.sAgeFormat = sAgeFormat;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // 获取剩余时间
        int last = (int) (millisUntilFinished / 1000);

        String sFinalAge = String.format(sAgeFormat, last);
        tx_send_time.setText(sFinalAge);
    }

    @Override
    public void onFinish()
    {
        // 设置按钮可见
        btn_send.setVisibility(View.VISIBLE);
        // 因为计时完毕 所以设置TextView不可见
        tx_send_time.setVisibility(View.GONE);

    }
}
