/*
 * Tests small UI and storage helpers on a bare Activity instead of an app screen: the header
 * toast's text and placement, whether the photo and share popups pass clicks to their listener,
 * and the lazy one-to-many loader over a real store. Both popups share one listener that records
 * view ids, so the order of the clicks they pass on is checked once at the end.
 */
package com.brinovio.eapilpanorama;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brinovio.eapilpanorama.toast.ToastUtils;
import com.brinovio.eapilpanorama.ui.EPSelectPhotoWindow;
import com.brinovio.eapilpanorama.ui.EPSharePopupWindow;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.annotation.sqlite.OneToMany;
import org.brinovio.master.db.sqlite.OneToManyLazyLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Helpers that nothing in the app calls yet: the header toast, the photo and share popups, the
 * SDK's task scheduler and the ORM's lazy one-to-many list.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void headerToastAndPopups() {
        // A plain Activity is enough as host; the toast and popups only need its context and
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.getInstance().show(activity, "Saved");
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ep_tv_toast)).getText());
        // The toast sits at the top and stretches across the width.
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, ShadowToast.getLatestToast().getGravity());

        List<Integer> clicks = new ArrayList<>();
        EPSelectPhotoWindow photo = new EPSelectPhotoWindow(activity, v -> clicks.add(v.getId()));
        photo.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Take-photo reaches the listener but leaves the popup open. Cancel then closes it without
        // reaching the listener, which the final list of ids shows.
        photo.getContentView().findViewById(R.id.ep_btn_take_photo).performClick();
        assertTrue(photo.isShowing());
        photo.getContentView().findViewById(R.id.ep_photo_cancel).performClick();
        assertFalse(photo.isShowing());

        View share = new EPSharePopupWindow(activity, v -> clicks.add(v.getId())).getContentView();
        share.findViewById(R.id.ep_tx_share_qq).performClick();
        // Holds only two ids, in click order; the cancel button's id is not there.
        assertEquals(List.of(R.id.ep_btn_take_photo, R.id.ep_tx_share_qq), clicks);
    }

    @Test
    public void lazyLoaderReadsTheOwnersRows() {
        BrinovioDb db = BrinovioDb.create(RuntimeEnvironment.getApplication());
        // The store outlives a test.
        db.deleteAll(Item.class);
        Owner owner = new Owner();
        // The save is relied on to fill owner.id, which the items copy into ownerId next.
        db.save(owner);
        for (String name : new String[]{"a", "b"}) {
            Item item = new Item();
            item.ownerId = owner.id;
            item.name = name;
            db.save(item);
        }
        // This item has ownerId 0 and belongs to no owner, so the loader must filter on the column
        // and find 2 rows, not 3.
        db.save(new Item());
        owner.items = new OneToManyLazyLoader<>(owner, Owner.class, Item.class, db);
        assertEquals(2, owner.items.getList().size());
        // "b" comes second, in the order the rows were saved.
        assertEquals("b", owner.items.getList().get(1).name);
    }

    public static class Owner {
        int id;
        String name = "owner";
        /**
         * manyColumn names the Item field that holds its owner's id.
         */
        @OneToMany(manyColumn = "ownerId")
        OneToManyLazyLoader<Owner, Item> items;
    }

    public static class Item {
        int id;
        int ownerId;
        String name;
    }
}
