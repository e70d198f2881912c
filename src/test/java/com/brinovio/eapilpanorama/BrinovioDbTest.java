/*
 * Exercises the BrinovioDb store in three ways: generic save, findAll, update and deleteAll on
 * user rows; the session row that EPUtilsClass.setInputSession writes and findById reads; and the
 * gid and path queries of BrinovioLocalMeidaUtils over local media rows. Every test works on the
 * store as the process already holds it. So the user test clears its table before counting rows.
 * The session test depends on repeated setInputSession calls overwriting one row rather than
 * adding new rows.
 */
package com.brinovio.eapilpanorama;

import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.lib.BrinovioLocalMeidaUtils;
import com.brinovio.lib.BrinovioLocalMeidaUtils.BrinovioLocalMediaDao;

import org.brinovio.master.BrinovioDb;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * BrinovioDb as the app uses it: the signed-in user, and the local media table.
 */
@RunWith(RobolectricTestRunner.class)
public class BrinovioDbTest {

    @Test
    public void saveFindUpdateAndDeleteAll() {
        BrinovioDb db = EPUtilsClass.getDb();
        // The store lives as long as the process, which other tests share.
        db.deleteAll(UserInfoDao.class);
        UserInfoDao user = new UserInfoDao();
        user.setUsername("alice");
        db.save(user);
        List<UserInfoDao> users = db.findAll(UserInfoDao.class);
        // Exactly one row proves both that save inserted and that the earlier deleteAll left
        // nothing behind.
        assertEquals(1, users.size());
        assertEquals("alice", users.get(0).getUsername());

        users.get(0).setUsername("bob");
        // update is given the object findAll returned. The fresh findAll on the next line checks
        // that the new name reached the store and is not just held in memory.
        db.update(users.get(0));
        assertEquals("bob", db.findAll(UserInfoDao.class).get(0).getUsername());

        db.deleteAll(UserInfoDao.class);
        // After deleteAll, findAll yields an empty list, not null, because isEmpty is called on
        // its result.
        assertTrue(db.findAll(UserInfoDao.class).isEmpty());
    }

    @Test
    public void findByIdReadsTheSessionRowThatTheFirstSaveCreates() {
        // Two different values go in one after the other. Row 1 then holds the second, so the
        // later call overwrites the first instead of keeping it.
        EPUtilsClass.setInputSession("alice@example.com");
        EPUtilsClass.setInputSession("13800000000");
        assertEquals("13800000000", EPUtilsClass.getDb().findById(1, com.brinovio.eapilpanorama.dao.EPSessionDao.class).getSession());
        // No row 2 exists, so the second setInputSession did not add a row. findById on a missing
        // id gives null here.
        assertNull(EPUtilsClass.getDb().findById(2, com.brinovio.eapilpanorama.dao.EPSessionDao.class));
    }

    @Test
    public void whereQueriesFindUpdateAndDeleteMedia() {
        BrinovioLocalMeidaUtils media = BrinovioLocalMeidaUtils.getInstance();
        // The path holds a double quote. The gid query and isHasDownload must therefore cope with
        // quoting, and the later checks find this row again by the same path.
        media.addLocalMedia("/sdcard/images/a\"1.jpg", 1700000000000L, false, "GID1", false);
        // This row has the same gid and the same time as the previous one. The test expects it,
        // the later-added row, to count as the newest of GID1.
        media.addLocalMedia("/sdcard/video/b.mp4", 1700000000000L, true, "GID1", true);
        // An older row under another gid, which the GID1 query must never return.
        media.addLocalMedia("/sdcard/video/c.mp4", 1600000000000L, true, "GID2", false);

        // The newest row of a gid, with its flags read back as stored.
        BrinovioLocalMediaDao newest = media.getLocalMediaByGid("GID1");
        assertEquals("/sdcard/video/b.mp4", newest.getPath());
        assertTrue(newest.isVideo());
        // The show flag reads back as false for this row, while the updated value checked after
        // updateLocalMediaByPath reads back as true.
        assertFalse(newest.isShowInLocal());
        assertTrue(media.isHasDownload("/sdcard/images/a\"1.jpg"));

        // The update is keyed by path. Reading again through the gid confirms that it changed the
        // same row the gid query returns.
        media.updateLocalMediaByPath("/sdcard/video/b.mp4", true);
        assertTrue(media.getLocalMediaByGid("GID1").isShowInLocal());

        // Once the newer GID1 row is gone, the gid query falls back to the remaining GID1 row.
        media.deleteLocalMedia("/sdcard/video/b.mp4", false);
        assertEquals("/sdcard/images/a\"1.jpg", media.getLocalMediaByGid("GID1").getPath());
        assertFalse(media.isHasDownload("/sdcard/video/b.mp4"));
        // A gid with no rows gives null, not an empty object.
        assertNull(media.getLocalMediaByGid("GID3"));
    }
}
