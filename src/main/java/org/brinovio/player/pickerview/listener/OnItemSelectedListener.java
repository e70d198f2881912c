/*
 * Single-method callback that reports the index of the selected item.
 */
package org.brinovio.player.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
