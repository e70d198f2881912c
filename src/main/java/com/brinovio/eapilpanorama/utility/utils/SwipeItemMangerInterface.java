/*
 * Lists what a swipe item manager offers: opening and closing items by position, closing all or
 * all but one layout, querying open items and layouts, removing shown layouts, and getting or
 * setting the Mode.
 */
package com.brinovio.eapilpanorama.utility.utils;

import java.util.List;

/**
 * @Title: SwipeItemMangerInterface
 */
interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void closeAllExcept(SwipeLayout layout);

    void closeAllItems();

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void removeShownLayouts(SwipeLayout layout);

    boolean isOpen(int position);

    Attributes.Mode getMode();

    void setMode(Attributes.Mode mode);
}
