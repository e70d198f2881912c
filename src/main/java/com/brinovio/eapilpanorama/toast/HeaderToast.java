/*
 * Builds and shows a one-line toast from an inflated layout, pinned to the top edge and stretched
 * across the width. The two public show methods differ only in whether the text view gets a left
 * drawable.
 */
package com.brinovio.eapilpanorama.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.eapilpanorama.R;

/**
 * A short toast across the top of the screen; with the custom icon, the app's icon stands before
 * the text.
 */
public class HeaderToast {
    private final Context context;

    public HeaderToast(Context context) {
        this.context = context;
    }

    public void show(String message) {
        show(message, 0);
    }

    public void showWithCustomIcon(String message) {
        show(message, R.drawable.ep_app_icon);
    }

    /**
     * icon is a drawable resource id placed to the left of the text; 0 means no drawable, which is
     * what the plain show passes.
     */
    private void show(String message, int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_show_layout, null);
        view.setBackgroundResource(R.drawable.ep_shape_toast__bg);
        TextView text = view.findViewById(R.id.ep_tv_toast);
        text.setText(message);
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
