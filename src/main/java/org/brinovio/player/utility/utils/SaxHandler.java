/*
 * Groups video files by calendar day from SAX events over an XML listing. startElement prepares a
 * fresh CameraLocalVideoDao for each FileName element, and characters parses that element's text
 * as start_end.ext, fills the dao's path, date, time and thumbnail, then appends it to the group
 * for its date. videoIndex maps each date string to its group's position in videoEntryList, which
 * getVideoDaos returns in order of first appearance.
 */
package org.brinovio.player.utility.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.brinovio.eapilpanorama.adapter.CamerLocalVideoEntry;
import com.brinovio.eapilpanorama.dao.CameraLocalVideoDao;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {

	/**
	 * hh and aaa give 12-hour time with an English AM/PM marker, so a date-time reads like
	 * "2015-12-12 11:12 AM" before the split below.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm aaa", Locale.ENGLISH);
    private CamerLocalVideoEntry entry;
	private HashMap<String , Integer> videoIndex = new HashMap<String, Integer>();
	private int indexInList = -1;
	private boolean isVideo = false;

	private CameraLocalVideoDao localVideoDao = null;

	private List<CamerLocalVideoEntry> videoEntryList = new ArrayList<CamerLocalVideoEntry>();
	public List<CamerLocalVideoEntry> getVideoDaos() {
		return videoEntryList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isVideo) {
			String videoName = new String(ch, start, length);

			int index_separator = videoName.indexOf("_"), index_dot = videoName
					.indexOf(".");

			// Text lacking either an underscore or a dot drops the pending dao.
			if (index_separator != -1 && index_dot != -1) {
				String startTime = videoName.substring(0, index_separator), endTime = videoName
						.substring(index_separator + 1, index_dot);
				if (endTime.length() < 2) {
					localVideoDao = null;
					return;
				}
				if (localVideoDao != null) {

					// The start part is read as seconds: appending "000" turns "1450000000" into
					// 1450000000000 ms; a non-numeric start throws NumberFormatException.
					String dateGet = dateFormat.format(new Date(Long.valueOf(startTime + "000")));
					
					int charIndex = dateGet.indexOf(" ");
					
					if(charIndex == -1)return;
					
					String dateV = dateGet.substring(0 , charIndex);
					String timeV = dateGet.substring(charIndex + 1);
	
					if (!videoIndex.containsKey(dateV)) {
						// indexInList always equals the position of the group just appended.
						indexInList++;

						List<CameraLocalVideoDao> daos = new ArrayList<CameraLocalVideoDao>();

						entry = new CamerLocalVideoEntry();

						entry.setVideoDate(dateV);
						entry.setVideoList(daos);

						videoEntryList.add(entry);

						videoIndex.put(dateV, indexInList);

					}
					localVideoDao.setFilePath("http://192.168.222.1/sd/video"
							+ File.separator + videoName);
					localVideoDao.setVideoDate(dateV);
					localVideoDao.setVideoTime(timeV);
					localVideoDao.setVideoImage("http://192.168.222.1/sd/video/"
							+ startTime + ".jpg");
					// Each day holds at most 10 files; later ones for that day are filled in but
					// never added.
					if(videoEntryList.get(videoIndex.get(dateV)).getVideoList().size() == 10){
						return;
					}
					videoEntryList.get(videoIndex.get(dateV)).getVideoList()
							.add(localVideoDao);
				}

				// Clearing isVideo keeps later text events from reprocessing this element.
				isVideo = false;
			} else {
				localVideoDao = null;
			}

		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			org.xml.sax.Attributes attributes) throws SAXException {
		if (qName.equals("FileName")) {
			isVideo = true;
			localVideoDao = new CameraLocalVideoDao();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}

}
