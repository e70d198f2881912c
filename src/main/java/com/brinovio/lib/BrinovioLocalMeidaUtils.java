/*
 * Keeps the app's list of local photos and videos. Records are stored as BrinovioLocalMediaDao
 * rows in a BrinovioDb table, and media files found in the recording directory's copy/ subfolder
 * are merged in when the grouped list is built. findAllLocalMeidaUnionByDate collects the distinct
 * dates of shown rows and of those files, sorts them newest first, and builds one entry per date
 * holding only files that still exist on disk. The shouldRefresh flag is shared state: building
 * the list clears it, and updates set it. Add and delete set it true, or false when the change
 * comes from a download. Query values are placed inside double-quoted conditions after any quote
 * characters in them are doubled.
 */
package com.brinovio.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.annotation.sqlite.Id;
import org.brinovio.master.db.sqlite.DbModel;
import org.brinovio.master.utils.Utils;

public class BrinovioLocalMeidaUtils {
    /**
     * The nested DAO class object serves as the lock guarding lazy creation of the singleton.
     */
    private static final Object mWeakLock = BrinovioLocalMediaDao.class;

    private static BrinovioLocalMeidaUtils _instance;

    /**
     * The formatter is shared and static; parseMeidaDate sets its time zone on each call before
     * formatting with it.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private boolean shouldRefresh = true;
    /**
     * The database is opened when the singleton is constructed, so the application instance must
     * already exist at that point.
     */
    private final BrinovioDb brinovioDb = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
    private final DateParseUtils dateParseUtils = new DateParseUtils();

    private BrinovioLocalMeidaUtils() {
    }

    public static BrinovioLocalMeidaUtils getInstance() {
        synchronized (mWeakLock) {
            if (_instance == null)
                _instance = new BrinovioLocalMeidaUtils();
        }
        return _instance;
    }

    public boolean isShouldRefresh() {
        return shouldRefresh;
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    /**
     * 转义双引号，使值可以安全地放入双引号包围的查询条件中
     */
    private static String escapeSqlValue(String value) {
        // For example, a"b becomes a""b and stays inside the quoted literal. A null value stays
        // null, and the caller's string concatenation then writes the text null into the
        // condition.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * 从本地获得最近生成的的截图视频记录所在的日期
     */
    private List<DbModel> getLocalMediaDates() {
        if (brinovioDb != null) {
            // Only dates of rows shown in the local list are returned, and a null result is turned
            // into an empty list.
            List<DbModel> localmedias = brinovioDb.findDistinctAll(BrinovioLocalMediaDao.class, "select distinct createDate from ", " where isShowInLocal = 1 order by createDate desc");
            return localmedias == null ? new ArrayList<DbModel>() : localmedias;
        }
        return new ArrayList<>();
    }

    /**
     * 根据gid获得视频本地数据库中的信息
     */
    public BrinovioLocalMediaDao getLocalMediaByGid(String gid) {
        if (brinovioDb != null) {
            // Rows are ordered by highest uuid first, so when several rows share the gid the one
            // with the largest uuid is returned.
            List<BrinovioLocalMediaDao> localmedias = brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, "gid = \"" + escapeSqlValue(gid) + "\"" + " order by uuid desc");
            if (localmedias != null && localmedias.size() > 0) {
                return localmedias.get(0);
            }
        }
        return null;
    }


    public Bitmap getLocalMediaBitMap(String localPath) {
        if ((localPath == null || localPath.isEmpty()))
            return null;
        // Image paths use a sibling thumbnail: for /a/b.jpg, /a/b_mini.jpg is decoded if it
        // exists, and otherwise null is returned. Paths not ending in jpg go to the video
        // thumbnail manager.
        if (localPath.endsWith("jpg")) {
            int extPos = localPath.lastIndexOf(".");
            if (extPos > 0) {
                String thumbPath = localPath.substring(0, extPos) + "_mini.jpg";
                File fThumbImage = new File(thumbPath);
                if (fThumbImage.exists())
                    return BitmapFactory.decodeFile(thumbPath);
            }
            return null;
        }
        return EPVideoImageManager.getInstance().getThumbBitmap(localPath);
    }

    /**
     * 删除本地保存的截图视频数据
     *
     * @param path 本地截图视频的路径
     */
    public void deleteLocalMedia(String path, boolean isFromDownload) {
        if (brinovioDb == null)
            return;
        // The file is removed before the row. A missing file is skipped, but the row is deleted
        // either way.
        deleteFileByPath(path);
        brinovioDb.deleteByWhere(BrinovioLocalMediaDao.class, "path = \"" + escapeSqlValue(path) + "\"");
        // A deletion caused by a download sets the flag to false, and any other deletion sets it
        // to true.
        shouldRefresh = !isFromDownload;
    }

    public void addLocalMedia(BrinovioLocalMediaDao data, boolean isFromDownload) {
        if (brinovioDb == null || data == null)
            return;
        brinovioDb.save(data);
        shouldRefresh = !isFromDownload;
    }

    public List<BrinovioLocalMediaDao> findAllLocalMedia() {
        if (brinovioDb == null)
            return new ArrayList<>();
        return brinovioDb.findAll(BrinovioLocalMediaDao.class, "desc");
    }

    private List<BrinovioLocalMediaDao> findAllLocalMediaByDate(String date) {
        if (brinovioDb == null || date == null)
            return new ArrayList<>();
        // Only shown rows for the date are returned, highest uuid first.
        // findAllLocalMeidaUnionByDate then appends the copy/ folder files with the same date to
        // the returned list.
        return brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, "createDate = \"" + escapeSqlValue(date) + "\" and isShowInLocal = 1 " + " order by uuid desc");
    }

    public void updateLocalMediaByPath(String path, boolean isShowInLocal) {
        if (brinovioDb == null || path == null)
            return;
        List<BrinovioLocalMediaDao> data = brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, " path = \"" + escapeSqlValue(path) + "\"");
        // Only the first matching row is changed, so if several rows share the path the others
        // keep their flag.
        if (data.size() > 0) {
            data.get(0).setShowInLocal(isShowInLocal);
            brinovioDb.update(data.get(0));
            shouldRefresh = true;
        }
    }

    /**
     * 获取目录中保存的本地图片和视频文件
     */
    public static List<BrinovioLocalMediaDao> getFiles(final String path) {
        List<BrinovioLocalMediaDao> filesData = new ArrayList<>();
        File directory = new File(path);
        // A missing path or a plain file yields an empty list, and subdirectories are not
        // searched.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        continue;
                    } else {
                        boolean isImage = false;
                        boolean isVideo = false;
                        String filename = file.getName();
                        // Matching is by case-sensitive suffix, so a name ending in .JPG is not
                        // picked up.
                        if (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")) {
                            isImage = true;
                        }
                        if (filename.endsWith(".mp4") || filename.endsWith(".epv")) {
                            isVideo = true;
                        }
                        if (isImage || isVideo) {
                            BrinovioLocalMediaDao local = new BrinovioLocalMediaDao();
                            // Rows built from files carry the gid string "null" and are not saved
                            // to the database here.
                            local.setGid("null");
                            local.setPath(file.getAbsolutePath());
                            local.setVideo(isVideo);
                            //最后修改时间对应的日期
                            String date = Tools.longToDate("yyyy/MM/dd", file.lastModified());
                            local.setCreateDate(date);
                            // Inserting at index 0 reverses the order returned by listFiles.
                            filesData.add(0, local);
                        }
                    }
                }
            }
        }
        return filesData;
    }

    /**
     * 查找本地所有的里面内存中和本地存储的时间合集
     */

    public List<LocalVideoInfoEntry> findAllLocalMeidaUnionByDate() {
        List<LocalVideoInfoEntry> data = new ArrayList<>();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final List<String> downLoadDeviceVideoDates = new ArrayList<>();
        // The copy/ folder is created if it is absent; mkdir does not create missing parent
        // folders.
        String dirPath = EPApplication.getInstance().getRecordFileDirOut() + "copy/";
        File file = new File(dirPath);
        if (!file.exists()) {
            new File(dirPath).mkdir();
        }
        List<BrinovioLocalMediaDao> downLoadDeviceVideoInfos = getFiles(dirPath);
        List<DbModel> localMediaDates = getLocalMediaDates();
        for (int i = 0; i < localMediaDates.size(); i++) {
            downLoadDeviceVideoDates.add(localMediaDates.get(i).getString("createDate"));
        }
        // Each file date not already in the list is appended, which leaves a list of distinct
        // dates drawn from both sources.
        for (BrinovioLocalMediaDao info : downLoadDeviceVideoInfos) {
            boolean hasContain = false;
            for (String date : downLoadDeviceVideoDates) {
                if (date.equals(info.getCreateDate())) {
                    hasContain = true;
                    break;
                }
            }
            if (!hasContain) {
                downLoadDeviceVideoDates.add(info.getCreateDate());
            }
        }
        //如果大于0进行降序排列 最近日期在前面
        if (downLoadDeviceVideoDates.size() > 0) {
            Collections.sort(downLoadDeviceVideoDates, new Comparator<String>() {
                @Override
                public int compare(String date1, String date2) {
                    // The parsed times are compared so that the later day sorts first, and equal
                    // times return 0.
                    if (Tools.stringToLong(date1, "yyyy/MM/dd") < Tools.stringToLong(date2, "yyyy/MM/dd")) {
                        return 1;
                    } else if (Tools.stringToLong(date1, "yyyy/MM/dd") == Tools.stringToLong(date2, "yyyy/MM/dd")) {
                        return 0;
                    } else {
                        return -1;
                    }

                }
            });
        }
        for (int i = 0; i < downLoadDeviceVideoDates.size(); i++) {
            LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
            entry.setCheck(false);
            entry.setHasDelete(false);
            entry.setVideoDate(downLoadDeviceVideoDates.get(i));
            List<LocalVideoInfoDao> videoInfos = new ArrayList<>();
            // Database rows for the date come first, followed by the copy/ files with the same
            // date string.
            List<BrinovioLocalMediaDao> localMediaData = findAllLocalMediaByDate(downLoadDeviceVideoDates.get(i));
            for (BrinovioLocalMediaDao downLoadInfo : downLoadDeviceVideoInfos) {
                if (downLoadInfo.createDate.equals(downLoadDeviceVideoDates.get(i))) {
                    localMediaData.add(downLoadInfo);
                }
            }
            for (int j = 0; j < localMediaData.size(); j++) {
                if (localMediaData.get(j).isVideo()) {
                    File f = new File(localMediaData.get(j).getPath());
                    long fileCreateTimeStamp;
                    String date;
                    // Items whose file no longer exists are skipped. The same check is made for
                    // images below.
                    if (f.exists()) {
                        LocalVideoInfoDao video = new LocalVideoInfoDao();
                        //时间戳
                        fileCreateTimeStamp = f.lastModified();
                        //时间日期
                        date = dateParseUtils.convertDate(f.lastModified(), true);
                        //片段时长
                        String duration = null;
                        // A .epv file gets a fixed 20000 ms, which convertHour shows as 00:00:20.
                        // An .mp4 length is read from the file's metadata.
                        if (localMediaData.get(j).getPath().endsWith(".epv")) {
                            duration = "20000";
                        } else if (localMediaData.get(j).getPath().endsWith(".mp4")) {
                            try {
                                retriever.setDataSource(localMediaData.get(j).getPath());
                                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        video.setVideo(true);
                        video.setVideoPath(localMediaData.get(j).getPath());
                        video.setVideoLength(dateParseUtils.convertHour(duration == null ? 0L : Long.parseLong(duration)));
                        video.setDate(date);
                        video.setTime(fileCreateTimeStamp);
                        video.setChoosen(false);
                        videoInfos.add(video);
                    }
                } else {
                    //图片数据
                    File f = new File(localMediaData.get(j).getPath());
                    long fileCreateTimeStamp;
                    String date;
                    if (f.exists()) {
                        LocalVideoInfoDao video = new LocalVideoInfoDao();
                        //时间戳
                        fileCreateTimeStamp = f.lastModified();
                        //时间日期
                        date = dateParseUtils.convertDate(fileCreateTimeStamp, true);
                        video.setVideo(false);
                        video.setVideoPath(localMediaData.get(j).getPath());
                        video.setVideoLength("0");
                        video.setDate(date);
                        video.setTime(fileCreateTimeStamp);
                        video.setChoosen(false);
                        videoInfos.add(video);
                    }
                }
            }
            // A date whose files have all vanished produces no entry.
            if (videoInfos.size() > 0) {
                entry.setVideoInfos(videoInfos);
                data.add(entry);
            }
        }
        // A single retriever is reused for every .mp4 file and released only after all dates are
        // processed.
        try {
            retriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Building the list marks it as fresh.
        shouldRefresh = false;
        return data;
    }

    public boolean isHasDownload(String path) {
        // Returns true if any row, shown or hidden, has exactly this path.
        return brinovioDb != null && brinovioDb.findAllByWhere(BrinovioLocalMediaDao.class, " path = \"" + escapeSqlValue(path) + "\"").size() > 0;
    }

    public BrinovioLocalMediaDao addLocalMedia(String localPath, long time, boolean isVideo, String gid, boolean isFromDownload) {
        // The filename is the text after the last slash, so /x/y/clip.mp4 gives clip.mp4. split
        // drops trailing empty strings, so /x/ gives x. A path made only of slashes splits to
        // length 0 and returns null.
        String[] paths = localPath.split("/");
        if (paths.length == 0)
            return null;
        String filename = paths[paths.length - 1];
        BrinovioLocalMediaDao data = new BrinovioLocalMediaDao();
        data.setCreateDate(BrinovioLocalMeidaUtils.getInstance().parseMeidaDate(time));
        data.setFilename(filename);
        data.setPath(localPath);
        data.setGid(gid);
        data.setVideo(isVideo);
        // Downloaded media is saved hidden from the local list; updateLocalMediaByPath can show it
        // later.
        data.setShowInLocal(!isFromDownload);
        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(data, isFromDownload);
        return data;
    }

    public String parseMeidaDate(long time) {
        // The time zone comes from Utils.getCurrentTimeZone, so the stored date can differ from
        // one formatted in the device's default zone.
        BrinovioLocalMeidaUtils.sdf.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        return BrinovioLocalMeidaUtils.sdf.format(new Date(time));
    }

    private void deleteFileByPath(String filePath) {
        if (filePath == null || filePath.isEmpty())
            return;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each instance is one row of the local media table, with uuid as the id column. createDate
     * holds yyyy/MM/dd text and is the key used to group rows by day.
     */
    public static class BrinovioLocalMediaDao {
        @Id(column = "uuid")
        private long uuid;
        private String path;
        private String filename;
        private String gid;
        private String createDate;
        private boolean isVideo;
        //是否在本地列表中显示
        private boolean isShowInLocal;

        public boolean isShowInLocal() {
            return isShowInLocal;
        }

        public void setShowInLocal(boolean showInLocal) {
            isShowInLocal = showInLocal;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public long getUuid() {
            return uuid;
        }

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isVideo() {
            return isVideo;
        }

        public void setVideo(boolean video) {
            isVideo = video;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }

    /**
     * The formatter and Calendar are reused across calls, and the Calendar's time is overwritten
     * on each conversion.
     */
    private static class DateParseUtils {
        private SimpleDateFormat format;
        private Calendar gc;

        public DateParseUtils() {
            format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            gc = Calendar.getInstance();
        }

        public String convertDate(long time, boolean isMillis) {
            // When isMillis is false, time is treated as seconds, so 1500 becomes 1500000 ms.
            if (isMillis)
                gc.setTimeInMillis(time);
            else
                gc.setTimeInMillis(time * 1000);

            Date d = gc.getTime();
            return format.format(d);
        }

        public String convertHour(long millis) {
            // For example, 3725000 ms is 3725 s, which gives seconds 5, minutes 62 and hour 1;
            // minutes then become 2, so the result is 01:02:05. Hours do not wrap at 24.
            long seconds = (millis / 1000) % 60;
            long minutes = (millis / 1000) / 60;
            long hour = minutes / 60;
            minutes = minutes - 60 * hour;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minutes, seconds);
        }


    }
}
