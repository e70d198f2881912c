/*
 * Shows a video history as a grid grouped under date headers, fetched over HTTP the first time the
 * page becomes visible. setUserVisibleHint shows the loading view and calls PullHistoryVideo,
 * which queues a Volley request with a Basic Authorization header. ResponseHTListener either hides
 * everything on error or posts a ParserRunnable two seconds later on HisHandler. That runnable
 * parses the XML body with SaxHandler, hides the loading view and, when any groups came back,
 * calls initControls to flatten the groups into videoDaos, compute header positions and install
 * the sectioned adapter. isFirstIn is the shared flag that decides whether the next visible hint
 * fetches again.
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.brinovio.anplayer.R;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.astickyheader.SimpleSectionedGridAdapter;
import org.brinovio.player.astickyheader.ui.PinnedSectionGridView;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.CameraLocalVideoDao;
import org.brinovio.player.utility.EPCircleImageCameraShot;
import org.brinovio.player.utility.network.EPStringRequest;
import org.brinovio.player.utility.utils.SaxHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EPVehHistoryFragment extends Fragment implements AbsListView.OnScrollListener{

    private PinnedSectionGridView veh_video_list;
    private View view;
    private RelativeLayout veh_local_loading_view;
    /**
     * Written only under mPauseWorkLock in setPauseWork; onResume sets it true and onPause sets it
     * false.
     */
    protected boolean mPauseWork = false;
    private HisHandler mHandler;
    private final Object mPauseWorkLock = new Object();
    private SaxHandler saxHandler;
    private SAXParserFactory saxParserFactory;
    private SAXParser saxParser;
    private String videoTempalte;
    /**
     * Index into videoDaos where each group's first video sits, with one entry per group returned
     * by the parser.
     */
    private Integer[] mHeaderPositions;
    private ImageAdapter mAdapter;
    private SimpleSectionedGridAdapter simpleSectionedGridAdapter;
    /**
     * Header sections handed to the sectioned adapter, each pairing a start index from
     * mHeaderPositions with its group's date.
     */
    private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<>();
    /**
     * Cleared when a fetch starts and set again if it fails, so an error response leaves it true
     * and the next time the page becomes visible it fetches again.
     */
    private boolean isFirstIn = true;
    /**
     * Every video of every group in one flat list; ImageAdapter and OnImageClickListener both
     * index into it by grid position.
     */
    private List<CameraLocalVideoDao> videoDaos = new ArrayList<>();
    @Override
    public void onPause() {
        super.onPause();
        setPauseWork(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPauseWork(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_compon_vehis_view,container,false);
        veh_video_list = (PinnedSectionGridView) view.findViewById(R.id.ep_veh_local_exlist);
        // setUserVisibleHint waits until this field is non-null before fetching, so finding the
        // loading view here is what allows a fetch to start.
        veh_local_loading_view = (RelativeLayout) view.findViewById(R.id.ep_lr_veh_local_loading_video);
        // Created on the main thread, so the delayed ParserRunnable later runs on that thread and
        // may touch views.
        mHandler = new HisHandler();
        // getArguments() must be non-null; EPVehicleActivity supplies a Bundle carrying the
        // template under the key videoTemplate.
        videoTempalte = getArguments().getString("videoTemplate","");
        return view;
    }

    /**
     * Builds the flat list and the headers from the parsed groups. Example: groups holding 3, 5
     * and 2 videos give header positions 0, 3 and 8, because each start is the previous start plus
     * the previous group's size, and videoDaos ends with 10 entries.
     */
    private void initControls(){
        mHeaderPositions = new Integer[saxHandler.getVideoDaos().size()];
        for (int i = 0; i < saxHandler.getVideoDaos().size(); i++){
            videoDaos.addAll(saxHandler.getVideoDaos().get(i).getVideoList());
            if (i == 0){
                mHeaderPositions[i] = 0;
            }else {
                mHeaderPositions[i] = mHeaderPositions[i-1]+saxHandler.getVideoDaos().get(i-1).getVideoList().size();
            }
            sections.add(new SimpleSectionedGridAdapter.Section(mHeaderPositions[i],saxHandler.getVideoDaos().get(i).getVideoDate()));
        }
        // ImageAdapter supplies only the video cells; SimpleSectionedGridAdapter gets the header
        // layout ids and the section array, and it is set on the grid in place of ImageAdapter.
        mAdapter = new ImageAdapter(getActivity());
        simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(getActivity(),mAdapter,R.layout.ep_grid_item_header,R.id.header_layout,R.id.header);
        simpleSectionedGridAdapter.setGridView(veh_video_list);
        simpleSectionedGridAdapter.setSections(sections.toArray(new SimpleSectionedGridAdapter.Section[0]));
        veh_video_list.setAdapter(simpleSectionedGridAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Holds the grid position it was created for and, on click, opens EPLocalPlayActivity with
     * that video's file path and date plus the fragment's template.
     */
    private class OnImageClickListener implements View.OnClickListener {
        private int position ;
        public OnImageClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CameraLocalVideoDao localVideoDao = videoDaos.get(position);
            EPLocalPlayActivity.intentTo(getActivity(),localVideoDao.getFilePath(),localVideoDao.getVideoDate(),videoTempalte,true);
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public ImageAdapter(Context context){
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return videoDaos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.ep_grid_item,parent,false);
            }
            // A recycled convertView still carries the listener from its old position, so a fresh
            // listener is set on every bind.
            convertView.setOnClickListener(new OnImageClickListener(position));
            // Both child views come through ViewHolder, so findViewById runs only the first time
            // each inflated cell is bound.
            EPCircleImageCameraShot image = ViewHolder.get(convertView, R.id.ep_veh_img_device_photo);
            TextView textView = ViewHolder.get(convertView,R.id.ep_tx_veh_time);
            image.pullDeivceShotUrl(videoDaos.get(position).getVideoImage(),getActivity().getApplicationContext(),videoTempalte,1);
            textView.setText(videoDaos.get(position).getVideoTime());
            return convertView;
        }
    }
    /**
     * 将子视图缓存在父视图的tag中（SparseArray），避免重复findViewById
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // The view's tag must be either unset or this SparseArray; any other tag object makes
            // the cast throw ClassCastException. A child id that findViewById does not find is
            // cached as null and looked up again on the next call.
            SparseArray<View> viewHolder =(SparseArray<View>)view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * 页面首次可见时拉取历史视频列表
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onCreateView has set the loading view does nothing and leaves
        // isFirstIn true, so a later visible hint can still fetch.
        if ( isVisibleToUser && veh_local_loading_view != null){
            if (isFirstIn) {
                isFirstIn = false;
                showLoading(true);
                PullHistoryVideo();
            }
        }
    }
    /**
     * Queues a GET request with the channel and group as query parameters and a Basic
     * Authorization header; the result reaches ResponseHTListener through the application's shared
     * request queue.
     */
    private void PullHistoryVideo(){

        String group_encode = "ElSearch";
        String channel_encode = "1";
        try {
            // UTF-8 is a charset every Java platform must support. The catch exists only because
            // the checked exception must be handled; if it ever ran, the unencoded constants would
            // go into the URL.
            group_encode = URLEncoder.encode(group_encode,"utf-8");
            channel_encode = URLEncoder.encode(channel_encode,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String,String> auth = new HashMap<>();
        auth.put("Authorization","Basic <BASE64_CREDENTIALS>");
        EPStringRequest requestHistoryUrl = new EPStringRequest("http://192.168.222.1/cgi/record_get?Channel="+channel_encode+"&Group="+group_encode,new ResponseHTListener(),auth);
        EPApplication.getInstance().getRequestQueue().add(requestHistoryUrl);
    }

    private void showLoading(boolean isShow){
        if (isShow) {
            veh_local_loading_view.setVisibility(View.VISIBLE);
        }else {
            veh_local_loading_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling on platforms older than Honeycomb pauses work. On newer platforms a fling
        // leaves the flag unchanged, while the idle and touch-scroll states always clear it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setPauseWork(true);
            }
        }else {
            setPauseWork(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Setting the flag to false wakes every thread waiting on mPauseWorkLock through notifyAll;
     * setting it to true wakes none.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * 第一次进入使用
     */
    private class ResponseHTListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Re-arming isFirstIn lets the next visible hint retry, and both the loading view and
            // the grid are hidden.
            isFirstIn = true;
            showLoading(false);
            veh_video_list.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String t) {
            // Parsing is deferred by two seconds on the main-thread handler. If the fragment's
            // view is gone by the time it runs, the parse is dropped and the next visible page
            // fetches again.
            mHandler.postDelayed(new ParserRunnable(t),2000);
        }
    }

    /**
     * 解析相应的后台返回数据
     */
    private class ParserRunnable implements Runnable{
        private String parseStr;

        ParserRunnable(String parseStr) {
            this.parseStr = parseStr;
        }

        @Override
        public void run() {
            if (getView() == null) {
                isFirstIn = true;
                return;
            }
            // The factory, parser and SaxHandler are built on the first run and then kept, so
            // later runs parse into the same SaxHandler instance.
            if (saxParserFactory == null || saxParser == null){
                saxParserFactory = SAXParserFactory.newInstance();
                try {
                    // 禁止解析外部实体
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                try {
                    saxParser = saxParserFactory.newSAXParser();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                saxHandler = new SaxHandler();
            }
            StringReader read = new StringReader(parseStr);
            InputSource source = new InputSource(read);
            try {
                // A SAXException or IOException is only printed; any groups SaxHandler collected
                // before the failure are still shown below.
                saxParser.parse(source,saxHandler);
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            showLoading(false);
            // Cleared here so later visible hints do not fetch again once a response has been
            // handled.
            isFirstIn = false;
            // With no groups the grid stays hidden and initControls is not called, so the adapters
            // are never created.
            if (saxHandler.getVideoDaos().size()>0){
                veh_video_list.setVisibility(View.VISIBLE);
                initControls();
            }else {
                veh_video_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 延迟加载后的Handler
     */
    private class HisHandler extends Handler{

        /**
         * Each override only defers to Handler, so the class behaves like a plain Handler bound to
         * the looper of the thread that created it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public String getMessageName(Message message) {
            return super.getMessageName(message);
        }
    }
}
