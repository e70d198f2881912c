/*
 * Gives a wheel picker indexed access to its items and a reverse lookup from item to index.
 */
package org.brinovio.player.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
