package org.brinovio.player.utility.utils;

/**
 * your custom adapter must implements this interface and implements the method.
 * <pre>
 * <p/>
 * public int getSwipeLayoutResourceId(int position) {
 * return R.layout.xxxx;
 * }
 */
public interface SwipeAdapterInterface {

    /**
     * Returns the layout resource id that holds the swipe layout for the item at this position.
     */
    public int getSwipeLayoutResourceId(int position);
}
