/*
 * Builds and immediately shows a toast whose content view comes from the toast layout, with
 * caller-chosen text, background drawable and window animation, placed near the top of the screen.
 * The resource-based overloads resolve text and background and forward to the String overload,
 * which does the work. The custom animation is applied by reaching the toast's internal TN object
 * and its window layout params through reflection.
 */
package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.brinovio.eapilpanorama.R;

public class ShowToast extends Toast {

    /**
     * Overwritten on every call, so it refers only to the text view of the most recently built
     * toast.
     */
    private static TextView tv_toast;

    public ShowToast(Context context) {
        super(context);
    }

    public static Toast makeTextAnim(Context context, @StringRes int text, int duration, @StyleRes int animStyle, @DrawableRes int background) {
        return makeTextAnim(context, context.getString(text), duration, animStyle, background);
    }

    /**
     * The other version's form: a success toast on the green background, any other on the plain one.
     */
    public static Toast makeTextAnim(Context context, @StringRes int text, int duration, @StyleRes int animStyle, boolean isSuccess) {
        return makeTextAnim(context, text, duration, animStyle, isSuccess ? R.drawable.ep_shape_toast_green_bg : R.drawable.ep_shape_toast__bg);
    }

    public static Toast makeTextAnim(Context context, String text, int duration, @StyleRes int animStyle, @DrawableRes int background) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast_show_layout, null);
        tv_toast = contentView.findViewById(R.id.ep_tv_toast);
        tv_toast.setBackgroundResource(background);
        tv_toast.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(contentView);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //设置位置
        toast.setGravity(Gravity.TOP, 0, windowManager.getDefaultDisplay().getHeight()/10);
        // If the internal fields are absent or inaccessible the exception is printed and the toast
        // still shows with its default animation.
        try {
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = animStyle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown before returning, so callers need not call show() themselves; the returned object
        // lets them cancel it.
        toast.show();
        return toast;
    }

    /**
     * @param object    要反射的对象
     * @param fieldName 属性名称
     * @return 返回属性值，可能是null, 需要判断
     * @throws NoSuchFieldException   error
     * @throws IllegalAccessException error
     * @Description 反射工具
     */
    private static Object getField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // NoSuchFieldException when the name is missing.
        Field declaredField = object.getClass().getDeclaredField(fieldName);
        Object ret = null;
        if (declaredField != null) {
            declaredField.setAccessible(true);
            ret = declaredField.get(object);
        }
        return ret;
    }
}
