/*
 * Lets an adapter give, for each row position, the view id of that row's SwipeLayout.
 */
package com.brinovio.eapilpanorama.utility.utils;

/**
 *  @Title: SwipeAdapterInterface
 */

interface SwipeAdapterInterface {

    int getSwipeLayoutResourceId(int position);
}
