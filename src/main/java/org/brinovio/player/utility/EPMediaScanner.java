/*
 * Collects the app's .mp4 videos and .jpg screenshots into groups by day, held in one shared
 * instance. scanFiles resets the shared list and date set, then a SannerClient walks the given
 * paths, connects to the platform media scanner and scans the queued files one at a time. Each
 * onScanCompleted files the path under its yyyy/MM/dd date and starts the next scan. When the
 * queue empties, each group is sorted newest first and a MEDIA_SCANNER_FINISHED local broadcast
 * goes out. scanOneFile adds one file directly, without the scanner, and broadcasts
 * EP_MESSAGE_NEW_LOADED.
 */
package org.brinovio.player.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;

/**
 *  <p>Description:</p> 扫描视频文件, 以及缩略图文件<br/>
 *  media scanner. it sends an "android.intent.action.MEDIA_SCANNER_FINISHED" local broadcast when a scan is done,
 *  and an "EP_MESSAGE_NEW_LOADED" local broadcast when a single file has been added<br/>
 */
public class EPMediaScanner {
    /**
     * Created lazily by getInstace; volatile so that other threads see the instance once it has
     * been built.
     */
    private static volatile EPMediaScanner instance = null;
    private Context context;
    /**
     * Holds each date string that already has an entry in mediaInfos, so a contains() call decides
     * between appending to a group and creating one.
     */
    private Set<String> dateSet = new HashSet<String>();
    /**
     * One LocalVideoInfoEntry per date, in the order each date was first seen; emptied at the
     * start of every scanFiles.
     */
    private List<LocalVideoInfoEntry> mediaInfos = new ArrayList<LocalVideoInfoEntry>();
    private DateGet dateGet = new DateGet();
    private LocalBroadcastManager localBroadcastManager;

    private EPMediaScanner() {

	super();
    }

    /**
     * Every call takes the class lock, so two threads cannot both build an instance.
     */
    public static EPMediaScanner getInstace() {
	synchronized (EPMediaScanner.class) {

	    if (instance == null) {

		instance = new EPMediaScanner();
	    }
	}
	return instance;
    }

    /**
     * 
     * <p>Description: the scanned media, grouped by date</p>
     * @return .
     *
     */
    public List<LocalVideoInfoEntry> getMediaInfos() {

	// Returns the live list through the singleton, so a later scanFiles empties what callers
	// already hold.
	return instance.mediaInfos;
    }

    /**
     * 
     * <p>Description: clear the data set</p>
     * @param dataSetEntry .
     *
     */
    public void clearDataSet(String dataSetEntry) {

	// Only removes the date from dateSet; the matching entry stays in mediaInfos, so a later
	// scanOneFile with that date adds a second entry for it.
	if (dateSet != null) {
	    synchronized (dateSet) {
		if (dateSet.contains(dataSetEntry)) {
		    dateSet.remove(dataSetEntry);
		}
	    }
	}
    }

    /**
     * 
     * <p>Description: scans a video file and an image file</p>
     * @param context
     * @param filePath
     * @param imgPath .
     *
     */
    public void scanFile(Context context, ScanFile filePath, ScanFile imgPath) {

	// Either path may name a directory; findFile later expands it into the .mp4 and .jpg files
	// beneath it.
	List<ScanFile> filePaths = new ArrayList<EPMediaScanner.ScanFile>(2);
	filePaths.add(filePath);
	filePaths.add(imgPath);
	scanFiles(context, filePaths);

    }

    /**
     * 
     * <p>Description: 讲扫描的文件加入媒体列表</p>
     * @param context
     * @param filePaths .
     *
     */
    public void scanFiles(Context context, List<ScanFile> filePaths) {
	// Kept for the ContentResolver queries in onScanCompleted, which run after this method has
	// returned.
	this.context = context;
	// Both collections are cleared together so that dateSet keeps matching the dates in
	// mediaInfos.
	mediaInfos.clear();
	dateSet.clear();
	SannerClient client = new SannerClient(context, filePaths);
	// Returns before any file is scanned; results arrive later through the client callbacks and
	// the finished broadcast.
	client.connectAndScan();
    }

    /**
     * 
     * <p>Description: </p>
     * @param filePath
     *            要扫描的文件 .
     *
     */
    public void scanOneFile(String filePath) {

	// Any exception, for example parseLong on a missing duration, is caught and printed, and then
	// no item is added and no broadcast is sent.
	try {
	    File file = new File(filePath);
	    if (file.exists()) {
		// 处理 .mp4 视频文件
		if (filePath.matches(".+\\.mp4") && (filePath.contains("epc_") || filePath.contains("epm_"))) {
		    // get time
		    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		    mmr.setDataSource(filePath);
		    LocalVideoInfoDao videoinfo = new LocalVideoInfoDao();

		    // Uses the file's modification time in milliseconds, so convertDate is called with
		    // isMillis true.
		    long addedDate = file.lastModified();
		    String videoDate = dateGet.convertDate(addedDate, true);
		    // get duration in milliseconds
		    long durationMillis = Long
			    .parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		    mmr.release();

		    videoinfo.setVideo(true);
		    videoinfo.setVideoPath(filePath);
		    // For example, 3725000 ms becomes "01:02:05".
		    videoinfo.setVideoLength(dateGet.convertHour(durationMillis));
		    videoinfo.setDate(videoDate);
		    videoinfo.setTime(addedDate);
		    videoinfo.setChoosen(false);

		    // If the date is known, the item goes into that day's list unless contains() already
		    // finds an equal item; a null entry or date ends the whole method, skipping the sort
		    // and the broadcast.
		    if (dateSet.contains(videoinfo.getDate())) {
			if (mediaInfos == null) {
			    return;
			}
			for (LocalVideoInfoEntry entry : mediaInfos) {
			    if (entry == null || entry.getVideoDate() == null) {
				return;
			    }
			    if (entry.getVideoDate().equals(videoinfo.getDate())) {
				if (!entry.getVideoInfos().contains(videoinfo)) {
				    entry.getVideoInfos().add(videoinfo);
				}
				break;
			    }
			}
		    } else {
			// The first item of a new date starts a new entry, and its date is recorded in dateSet
			// so that later items for that day join it.
			LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
			entry.setVideoDate(videoinfo.getDate());
			List<LocalVideoInfoDao> list = new ArrayList<LocalVideoInfoDao>();
			list.add(0, videoinfo);
			entry.setVideoInfos(list);
			entry.setCheck(false);
			mediaInfos.add(entry);
			dateSet.add(videoinfo.getDate());
		    }

		}
		// 处理 .jpg 截图文件
		if (filePath.matches(".+\\.jpg") && (filePath.contains("ep_"))) {
		    // get time
		    LocalVideoInfoDao imgInfo = new LocalVideoInfoDao();
		    long createTime = file.lastModified();
		    String videoDate = dateGet.convertDate(createTime, true);
		    imgInfo.setVideo(false);
		    imgInfo.setVideoPath(filePath);
		    // The duration is set to "0" because a still image has none.
		    imgInfo.setVideoLength("0");// 禁止播放
		    imgInfo.setDate(videoDate);
		    imgInfo.setTime(createTime);
		    imgInfo.setChoosen(false);
		    // Same date grouping as for videos above.
		    if (dateSet.contains(imgInfo.getDate())) {
			if (mediaInfos == null) {
			    return;
			}
			for (LocalVideoInfoEntry entry : mediaInfos) {
			    if (entry == null || entry.getVideoDate() == null) {
				return;
			    }
			    if (entry.getVideoDate().equals(imgInfo.getDate())) {
				if (!entry.getVideoInfos().contains(imgInfo)) {
				    entry.getVideoInfos().add(imgInfo);
				}
				break;
			    }
			}
		    } else {
			LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
			entry.setVideoDate(imgInfo.getDate());
			List<LocalVideoInfoDao> list = new ArrayList<LocalVideoInfoDao>();
			list.add(0, imgInfo);
			entry.setVideoInfos(list);
			entry.setCheck(false);
			mediaInfos.add(entry);
			dateSet.add(imgInfo.getDate());
		    }
		}

		// Appended items land at the end of their list, so each list is sorted again to keep the
		// newest first.
		if (mediaInfos != null) {
		    try {
			EPMediaSortCompator compator = new EPMediaSortCompator();
			for (LocalVideoInfoEntry entry : mediaInfos) {
			    if (entry.getVideoInfos() != null) {
				Collections.sort(entry.getVideoInfos(), compator);
			    }
			}
		    }
		    catch (Exception ex) {
			ex.printStackTrace();
		    }
		}
		// send broadcast that indicate new video are created.
		Intent intent = new Intent();
		// Sent for any existing path, including one that matches neither file pattern.
		intent.setAction("EP_MESSAGE_NEW_LOADED");
		if (localBroadcastManager == null) {
		    // The manager is fetched once from the application object and then reused.
		    localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
		}
		localBroadcastManager.sendBroadcast(intent);
	    }
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * 
     * <p>Description: formats dates and durations</p>
     *
     */
    private class DateGet {

	private SimpleDateFormat format;
	private java.util.Calendar gc;

	public DateGet() {
	    super();
	    // Dates such as 2021/03/07 act as the grouping keys, so every item from the same calendar
	    // day shares one string.
	    format = new SimpleDateFormat("yyyy/MM/dd");
	    gc = Calendar.getInstance();

	}

	/**
	 * When isMillis is false, the value is taken as seconds and multiplied by 1000.
	 */
	public String convertDate(long date, boolean isMillis) {
	    if (isMillis) {
		gc.setTimeInMillis(date);
	    } else {
		gc.setTimeInMillis(date * 1000);
	    }
	    Date videoDate = gc.getTime();
	    return format.format(videoDate);
	}

	/**
	 * Trace for 3725000: second 3725, hour 1, min (3725-3600)/60 = 2, sec 125 % 60 = 5. Hours of
	 * 100 or more print more than two digits.
	 */
	public String convertHour(long times) {
	    long second = times / 1000;
	    long hour = second / 3600;
	    long min = (second - 3600 * hour) / 60;
	    long sec = (second - 3600 * hour) % 60;
	    return String.format("%02d:%02d:%02d", hour, min, sec);
	}
    }

    /**
     * 
     * <p>Description: orders media with the newest first</p>
     *
     */
    private class EPMediaSortCompator implements Comparator<LocalVideoInfoDao> {

	public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.util.Comparator#compare(java.lang.Object,java.lang.Object)
	 */
	@Override
	public int compare(LocalVideoInfoDao lhs, LocalVideoInfoDao rsh) {

	    // Returns -1 when lhs is newer than rhs and 1 when it is older, so newer items move to the
	    // front. Items with equal times compare as 0, and the stable sort keeps their existing order.
	    int result = -1;
	    // If reading either time throws, result stays at its default of -1.
	    try {
		Date lhsDate = new Date(lhs.getTime());
		Date rhsDate = new Date(rsh.getTime());
		if (lhsDate.before(rhsDate)) {

		    result = 1;
		} else if (!lhsDate.after(rhsDate)) {

		    result = 0;
		}
	    }
	    catch (Exception ex) {

	    }
	    return result;
	}

    }

    /**
     * 
     * <p>Description: a path to scan and its mime type</p>
     *
     */
    public static class ScanFile {
	/**
	 * A single path to a file or a directory.
	 */
	public String filePaths = "";
	/**
	 * Passed unchanged to MediaScannerConnection.scanFile as the mime type; files found inside a
	 * directory inherit it.
	 */
	public String mineType = "";

	public ScanFile(String paths, String type) {
	    filePaths = paths;
	    mineType = type;
	}
    }

    /**
     * 
     * <p>Description: scans the files one by one through the media scanner</p>
     *
     */
    public class SannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mediaScanConn;
	private List<ScanFile> scanFiles = null;
	/**
	 * The work queue. findFile fills it and scanNext empties it from the end.
	 */
	private List<ScanFile> filePaths = null;

	public SannerClient(Context context, List<ScanFile> scanFiles) {
	    this.scanFiles = scanFiles;

	    mediaScanConn = new MediaScannerConnection(context, this);
	}

	public void connectAndScan() {
	    // With no input the scanner never connects, so no finished broadcast is sent.
	    if (scanFiles == null || scanFiles.isEmpty()) {
		return;
	    }
	    filePaths = new ArrayList<EPMediaScanner.ScanFile>();
	    for (ScanFile sf : scanFiles) {
		findFile(sf);
	    }

	    // connect is asynchronous; onMediaScannerConnected starts the scan chain.
	    mediaScanConn.connect();
	}

	private void findFile(ScanFile file) {
	    File f = new File(file.filePaths);
	    // A file is queued only if it ends in .mp4 or .jpg; the two patterns exclude each other,
	    // so no file is queued twice. For a missing path listFiles returns null and nothing is
	    // queued.
	    if (f.isFile()) {
		if (file.filePaths.matches(".+\\.mp4")) {
		    filePaths.add(file);
		}
		if (file.filePaths.matches(".+\\.jpg")) {
		    filePaths.add(file);
		}
	    } else {
		File[] fs = f.listFiles();
		if (fs != null && fs.length > 0) {
		    for (File cf : fs) {
			findFile(new ScanFile(cf.getAbsolutePath(), file.mineType));
		    }
		}
	    }
	}

	/**
	 * Takes the last queued file each time, so files are scanned in reverse order of discovery.
	 * onScanCompleted calls this again, so only one scan runs at a time.
	 */
	private void scanNext() {
	    if (filePaths == null || filePaths.isEmpty()) {
		// The queue is empty, so the connection is closed before the groups are sorted and the
		// finished broadcast is sent.
		mediaScanConn.disconnect();
		// Order all video and image FILE
		if (mediaInfos != null) {
		    try {
			EPMediaSortCompator compator = new EPMediaSortCompator();
			for (LocalVideoInfoEntry entry : mediaInfos) {
			    if (entry.getVideoInfos() != null) {
				Collections.sort(entry.getVideoInfos(), compator);
			    }
			}
		    }
		    catch (Exception ex) {
			ex.printStackTrace();
		    }
		}
		// send broadcast that indicate scanning done.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		if (localBroadcastManager == null) {
		    localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance());
		}
		localBroadcastManager.sendBroadcast(intent);

	    } else {
		ScanFile sf = filePaths.remove(filePaths.size() - 1);
		mediaScanConn.scanFile(sf.filePaths, sf.mineType);
	    }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaScannerConnection.MediaScannerConnectionClient
	 * #onMediaScannerConnected()
	 */
	@Override
	public void onMediaScannerConnected() {

	    scanNext();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaScannerConnection.MediaScannerConnectionClient
	 * #onScanCompleted(java.lang.String, android.net.Uri)
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {

	    // Only .mp4 names with a digit right before the extension and an "epc_" or "epm_" marker
	    // are listed here. Any other .mp4 still falls through to the final else below, so the scan
	    // chain keeps going.
	    if (path.matches(".*[0-9]+\\.mp4") && (path.contains("epc_") || path.contains("epm_"))) {
		// DATE_ADDED only marks when to record the date; the date itself comes from the file's
		// modification time, as in scanOneFile.
		String[] cols = { MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION };

		ContentResolver cr = context.getContentResolver();
		// A null cursor adds nothing, but the chain still continues through the else branch below.
		Cursor cursor = cr.query(uri, cols, null, null, null, null);
		if (cursor != null) {
		    LocalVideoInfoDao info = new LocalVideoInfoDao();
		    info.setVideo(true);
		    info.setVideoPath(path);
		    // The same info object is used for all columns, so a duration set after the item
		    // joined a group still shows in that group.
		    while (cursor.moveToNext()) {
			String[] columns = cursor.getColumnNames();
			for (String column : columns) {
			    int index = cursor.getColumnIndex(column);
			    String columnValue = cursor.getString(index);
			    if (column.equals(MediaStore.Video.Media.DATE_ADDED)) {
				long createTime = new File(path).lastModified();
				String videoDate = dateGet.convertDate(createTime, true);
				info.setDate(videoDate);
				info.setTime(createTime);
				info.setChoosen(false);
				// Unlike scanOneFile, there is no duplicate check here before appending.
				if (dateSet.contains(info.getDate())) {
				    for (LocalVideoInfoEntry entry : mediaInfos) {
					if (entry.getVideoDate().equals(info.getDate())) {
					    entry.getVideoInfos().add(info);
					    break;
					}
				    }
				} else {
				    LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
				    entry.setVideoDate(info.getDate());
				    List<LocalVideoInfoDao> list = new ArrayList<LocalVideoInfoDao>();
				    list.add(info);
				    entry.setVideoInfos(list);
				    entry.setCheck(false);
				    mediaInfos.add(entry);
				    dateSet.add(info.getDate());
				}
			    } else if (column.equals(MediaStore.Video.Media.DURATION)) {
				// The DURATION value is read as milliseconds and formatted as hh:mm:ss.
				info.setVideoLength(dateGet.convertHour(Long.parseLong(columnValue)));
			    }
			}
		    }

		    cursor.close();
		}
	    }

	    // 跳过vedio 缩略图
	    if (path.matches(".+_mini\\.jpg")) {
		// Checked first, so a _mini.jpg thumbnail is skipped even when its name contains "ep_".
		scanNext();

	    } else if (path.matches(".+\\.jpg") && (path.contains("ep_"))) {
		// Images only need the add date; their length is fixed at "0" so they are never played.
		String[] cols = { MediaStore.Images.Media.DATE_ADDED };

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, cols, null, null, null, null);
		if (cursor != null) {
		    LocalVideoInfoDao info = new LocalVideoInfoDao();
		    info.setVideo(false);
		    info.setVideoPath(path);
		    info.setVideoLength("0");
		    while (cursor.moveToNext()) {
			String[] columns = cursor.getColumnNames();
			HashMap<String, String> map = new HashMap<String, String>();
			for (String column : columns) {
			    int index = cursor.getColumnIndex(column);
			    String columnValue = cursor.getString(index);
			    if (column.equals(MediaStore.Images.Media.DATE_ADDED)) {
				long createTime = new File(path).lastModified();
				String videoDate = dateGet.convertDate(createTime, true);
				info.setDate(videoDate);
				info.setTime(createTime);
				info.setChoosen(false);
				if (dateSet.contains(info.getDate())) {
				    for (LocalVideoInfoEntry entry : mediaInfos) {
					if (entry.getVideoDate().equals(info.getDate())) {
					    entry.getVideoInfos().add(info);
					    break;
					}
				    }
				} else {
				    LocalVideoInfoEntry entry = new LocalVideoInfoEntry();
				    entry.setVideoDate(info.getDate());
				    List<LocalVideoInfoDao> list = new ArrayList<LocalVideoInfoDao>();
				    list.add(info);
				    entry.setVideoInfos(list);
				    entry.setCheck(false);
				    mediaInfos.add(entry);
				    dateSet.add(info.getDate());
				}
			    }
			}
		    }

		    cursor.close();
		}
		// Called whether or not the query returned a cursor, so the chain does not stall.
		scanNext();
	    } else {
		// Reached for all other paths, including the .mp4 files handled above, so every scan leads
		// to the next one.
		scanNext();
	    }
	}
    }
}
