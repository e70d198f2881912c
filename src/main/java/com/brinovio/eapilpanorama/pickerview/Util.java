/*
 * Builds the bottom wheel dialog entirely in code: a Dialog holding a vertical layout, with the
 * confirm button above a NumberPicker, docked to the bottom at full width. The picker shows the
 * names by index, so the position it returns is the same index in the caller's list.
 */
package com.brinovio.eapilpanorama.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brinovio.eapilpanorama.dao.EPTypeBean;

import java.util.ArrayList;

/**
 * Bottom picker dialogs.
 */
public class Util {

    public interface OnWheelViewClick {
        void onClick(View view, int position);
    }

    /**
     * Shows a wheel over the names of the given EPTypeBeans at the bottom of the screen, starting
     * at the one marked nowChecked (else the first). The confirm button reports the position
     * shown on the wheel and closes the dialog; back or a tap outside closes it without a call.
     */
    public static void alertBottomWheelOption(Context context, ArrayList<?> list, final OnWheelViewClick click) {
        final Dialog dialog = new Dialog(context);
        String[] names = new String[list.size()];
        int current = 0;
        for (int i = 0; i < names.length; i++) {
            // The cast requires every element to be an EPTypeBean, or a ClassCastException is
            // thrown. If several are marked nowChecked, the last one wins.
            EPTypeBean bean = (EPTypeBean) list.get(i);
            names[i] = bean.getName();
            if (bean.isNowChecked()) {
                current = i;
            }
        }
        final NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's text field, so the keyboard does not open and values cannot
        // be typed over.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(names);
        // The minimum stays 0, so values run from 0 to size-1. An empty list makes this -1, which
        // NumberPicker rejects with an IllegalArgumentException, so pass at least one item.
        picker.setMaxValue(names.length - 1);
        // Without wrapping, the wheel stops at the first and last names.
        picker.setWrapSelectorWheel(false);
        picker.setValue(current);

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and reports second; the picker keeps its value after dismissal,
                // so getValue still returns the position shown.
                dialog.dismiss();
                click.onClick(v, picker.getValue());
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        root.addView(picker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
