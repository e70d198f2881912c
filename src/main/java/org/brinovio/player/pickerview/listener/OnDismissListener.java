/*
 * Single-method callback for dismissal that receives an untyped tag object.
 */
package org.brinovio.player.pickerview.listener;

public interface OnDismissListener {
    /**
     * 描述：弹窗消失时回调
     *
     * @param tag
     */
    void onDismiss(Object tag);
}
