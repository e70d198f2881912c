package com.brinovio.eapilpanorama.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.eapilpanorama.R;

/**
 * A toast at the top of the screen, as a heads-up for a message that came while the app is open.
 */
public class HeaderToast {

    private final Context context;

    public HeaderToast(Context context) {
        this.context = context;
    }

    public void show(String text) {
        show(text, 0);
    }

    /**
     * The message with the app's icon before it.
     */
    public void showWithCustomIcon(String text) {
        show(text, R.mipmap.icon);
    }

    private void show(String text, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_show_layout, null);
        TextView message = view.findViewById(R.id.ep_tv_toast);
        message.setBackgroundResource(R.drawable.ep_shape_toast__bg);
        message.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        message.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }
}
