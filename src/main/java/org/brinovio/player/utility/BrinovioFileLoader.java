/*
 * Fetches files over a Volley RequestQueue, keeps their bytes in a caller-supplied FileCache keyed
 * by URL, and hands results to listeners, optionally decoding them into a Bitmap for an ImageView.
 * A get call answers straight from the cache when it can; otherwise it wraps the caller in a
 * FileContainer and either joins the BatchedFileRequest already running for that key or starts a
 * new one. Success or error callbacks move the batch from mInFlightRequests to mBatchedResponses.
 * One delayed Runnable on the main thread then delivers every pending batch together.
 */
package org.brinovio.player.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.PlayerTemplateInfo;

/**
 * @ClassName: BrinovioFileLoader
 * @Description: ファイルを取得してキャッシュし、ImageView に画像を表示する。*/
public class BrinovioFileLoader
{

    //ImageView に画像を表示するために必要なパラメーター
    public class GIFUtil
    {
        private int defaultImg;
        private int errorImg;
        private ImageView gifImageView;

        /**
         * As an inner class it can only be created through an enclosing BrinovioFileLoader
         * instance; getToShowGif shows defaultImg while loading and errorImg on any failure.
         */
        public GIFUtil(ImageView gifImageView, int defaultImg, int errorImg)
        {
            this.defaultImg = defaultImg;
            this.errorImg = errorImg;
            this.gifImageView = gifImageView;
        }

        public int getDefaultImg()
        {
            return defaultImg;
        }

        public void setDefaultImg(int defaultImg)
        {
            this.defaultImg = defaultImg;
        }

        public int getErrorImg()
        {
            return errorImg;
        }

        public void setErrorImg(int errorImg)
        {
            this.errorImg = errorImg;
        }

        public ImageView getGifImageView()
        {
            return gifImageView;
        }

        public void setGifImageView(ImageView gifImageView)
        {
            this.gifImageView = gifImageView;
        }

    }

    /** RequestQueue to dispatch requests to. */
    private final RequestQueue mRequestQueue;

    /**
     * Listener used by get(requestUrl, type); every get call replaces it with the listener that
     * call used.
     */
    private FileListener mFileListener;

    /**
     * 実行中のリクエスト。キーはキャッシュキー。
     */
    private final HashMap<String, BatchedFileRequest> mInFlightRequests = new HashMap<String, BatchedFileRequest>();

    /**
     * 配信待ちの応答。
     */
    private final HashMap<String, BatchedFileRequest> mBatchedResponses = new HashMap<String, BatchedFileRequest>();

    /** Handler to the main thread. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 応答をまとめて配信する Runnable。 */
    private Runnable mRunnable;

    /**
     * When false, get skips the cache lookup and successful downloads are not stored, though
     * isCached still consults the cache.
     */
    private boolean useCache = true;

    /** 応答を配信するまでの遅延時間。*/
    private int mBatchResponseDelayMs = 100;

    /**
     * Supplied by the caller; keys are the request URLs unchanged.
     */
    private final FileCache mCache;

    /**
     * When true, isCached and get throw IllegalStateException if called off the main thread.
     */
    private boolean mMastRunMainThread;

    public FileListener getFileListener()
    {
        return mFileListener;
    }

    public void setFileListener(FileListener mFileListener)
    {
        this.mFileListener = mFileListener;
    }

    public BrinovioFileLoader(final RequestQueue queue, final FileCache fileCache)
    {
        mRequestQueue = queue;
        mCache = fileCache;
    }

    public BrinovioFileLoader(final RequestQueue queue, final FileCache fileCache, boolean mastRunMainThread)
    {
        this(queue, fileCache);
        this.mMastRunMainThread = mastRunMainThread;
    }

    public boolean ismMastRunMainThread()
    {
        return mMastRunMainThread;
    }

    public void setmMastRunMainThread(boolean mMastRunMainThread)
    {
        this.mMastRunMainThread = mMastRunMainThread;
    }

    public boolean isUseCache()
    {
        return useCache;
    }

    public void setUseCache(boolean useCache)
    {
        this.useCache = useCache;
    }

    /**
     * キャッシュにデータがあるかどうかを返す。
     *
     * @param requestUrl
     * @return whether it is cached
     */
    public boolean isCached(String requestUrl)
    {
        if (mMastRunMainThread)
        {
            throwIfNotOnMainThread();
        }

        String cacheKey = this.getCacheKey(requestUrl);

        // A key counts as cached whenever getData returns non-null, so a stored empty array still
        // counts.
        return mCache.getData(cacheKey) != null;
    }

    /**
     * ファイルをリクエストする。
     *
     * @param requestUrl URL for the file。
     */

    public FileContainer get(String requestUrl, FileListener fileListener, boolean mastRunMainThread, int type)
    {
        // The check uses the flag as it stood before this call; the next line replaces it, so the
        // argument governs later calls, not this one.
        if (mMastRunMainThread)
        {
            throwIfNotOnMainThread();
        }
        this.mMastRunMainThread = mastRunMainThread;
        this.mFileListener = fileListener;

        String cacheKey = getCacheKey(requestUrl);


        // キャッシュにあればすぐに返す。
        if (useCache)
        {
            // A hit is delivered synchronously with isImmediate true, before get returns; that
            // container has no cache key or listener, so its cancelRequest does nothing.
            byte[] cachedData = mCache.getData(cacheKey);
            if (cachedData != null)
            {
                FileContainer container = new FileContainer(cachedData, requestUrl, null, null);
                //返回直接
                fileListener.onResponse(container, true);
                return container;

            }
        }

        // Containers waiting on the network carry the cache key and listener so that cancelRequest
        // and the batched delivery can find them.
        FileContainer fileContainer = new FileContainer(null, requestUrl, cacheKey, fileListener);

        // A second get for the same URL joins the running request, and its container receives
        // the same result.
        BatchedFileRequest request = mInFlightRequests.get(cacheKey);

        if (request != null)
        {
            request.addContainer(fileContainer);
            return fileContainer;
        }

        // Its callbacks arrive later through onGetFileSuccess or onGetFileError, which look the
        // batch up by cacheKey.
        Request<byte[]> newRequest = makeFileRequest(requestUrl, cacheKey, type);
        mRequestQueue.add(newRequest);
        mInFlightRequests.put(cacheKey, new BatchedFileRequest(newRequest, fileContainer));
        return fileContainer;

    }

    /**
     * Passes false for mastRunMainThread, so any call through this overload or get(requestUrl,
     * type) turns the main-thread check off for later calls.
     */
    public FileContainer get(String requestUrl, FileListener fileListener, int type)
    {
        return get(requestUrl, fileListener, false, type);
    }

    /*
     * 保存されている FileListener を使ってリクエストする。
     */
    public FileContainer get(String requestUrl, int type)
    {
        return get(requestUrl, mFileListener, type);
    }

    //requestUrl のファイルを取得し、gifUtil の ImageView に表示する。
    public FileContainer getToShowGif(final String requestUrl, final GIFUtil gifUtil, final String template, final int type)
    {

        // Returns null without touching any view or starting a request.
        if (gifUtil == null)
        {
            return null;
        }


        // The default image is set first so it stays visible until the listener replaces it; on a
        // cache hit that happens before get returns.
        gifUtil.getGifImageView().setImageResource(gifUtil.getDefaultImg());
        // This anonymous listener also becomes the stored mFileListener, since get records
        // whatever listener it is given.
        FileContainer container = get(requestUrl, new FileListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                gifUtil.getGifImageView().setImageResource(gifUtil.getErrorImg());
            }

            @Override
            public void onResponse(FileContainer container, boolean isImmediate)
            {

                // Null or empty data, or bytes that Bytes2Bimap cannot turn into a bitmap, all end
                // in the error image.
                if (container.getData() == null || container.getData().length == 0)
                {
                    gifUtil.getGifImageView().setImageResource(gifUtil.getErrorImg());
                }
                else
                {
                    Bitmap bitmap = Bytes2Bimap(container.getData(), template, type);
                    if (bitmap == null)
                    {
                        gifUtil.getGifImageView().setImageResource(gifUtil.getErrorImg());
                    }
                    else
                    {
                        gifUtil.getGifImageView().setImageBitmap(bitmap);
                    }

                }

            }
        }, type);

        return container;
    }

    /**
     * Results are routed by cacheKey rather than by container, so one request serves every
     * container batched under that key; type goes to BrinovioFileRequest, where it selects the
     * Authorization header.
     */
    protected Request<byte[]> makeFileRequest(String requestUrl, final String cacheKey, int type)
    {
        return new BrinovioFileRequest(requestUrl, new Response.Listener<byte[]>()
        {
            @Override
            public void onResponse(byte[] data)
            {
                onGetFileSuccess(cacheKey, data);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                onGetFileError(cacheKey, error);
            }
        }, type);
    }

    /**
     * デフォルトは100 ms。
     *
     * @param newBatchedResponseDelayMs
     */
    public void setBatchedResponseDelay(int newBatchedResponseDelayMs)
    {
        // Affects only batches scheduled after the change; a Runnable already posted keeps the
        // delay it was posted with.
        mBatchResponseDelayMs = newBatchedResponseDelayMs;
    }

    protected void onGetFileSuccess(String cacheKey, byte data[])
    {

        // save the data to the Cache。
        if (useCache)
        {
            // Data is stored before the in-flight lookup, so it is cached even when no batch is
            // found below.
            mCache.putData(cacheKey, data);
        }

        // remove from the set of requests currently in flight。
        BatchedFileRequest request = mInFlightRequests.remove(cacheKey);

        // A null result means the key is no longer in flight, for example after its last container
        // cancelled, so nothing is delivered.
        if (request != null)
        {
            // Update the response data。
            request.mResponseData = data;

            // send the batched response。
            batchResponse(cacheKey, request);
        }
    }

    protected void onGetFileError(String cacheKey, VolleyError error)
    {

        // remove from the set of requests currently in flight。
        BatchedFileRequest request = mInFlightRequests.remove(cacheKey);

        // The delivery Runnable checks getError to choose onErrorResponse over onResponse for
        // every container in this batch.
        if (request != null)
        {
            // Set the error for this request。
            request.setError(error);

            // send the batched response。
            batchResponse(cacheKey, request);
        }

    }

    private void batchResponse(String cacheKey, BatchedFileRequest request)
    {
        // put replaces any batch still waiting under the same key.
        mBatchedResponses.put(cacheKey, request);
        // If we don't already have a batch delivery runnable in flight, make
        // a new one.
        // Note that this will be used to deliver responses to all callers in
        // mBatchedResponses.
        if (mRunnable == null)
        {
            mRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    for (BatchedFileRequest bir : mBatchedResponses.values())
                    {
                        for (FileContainer container : bir.mContainers)
                        {

                            if (container.mListener != null)
                            {
                                // Success copies the shared response array into each container
                                // before calling onResponse with isImmediate false; containers
                                // without a listener receive nothing.
                                if (bir.getError() == null)
                                {
                                    container.mdata = bir.mResponseData;
                                    container.mListener.onResponse(
                                            container, false);

                                }
                                else
                                {
                                    container.mListener.onErrorResponse(bir.getError());
                                }

                            }
                        }
                    }

                    // Clearing the map and resetting mRunnable lets the next result schedule a
                    // fresh delivery pass.
                    mBatchedResponses.clear();
                    mRunnable = null;
                }
            };
            // Post the runnable.
            mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
        }
    }

    private void throwIfNotOnMainThread()
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new IllegalStateException("FileLoader must be invoked from the main thread.");
        }
    }

    /**
     * キャッシュキーは URL そのもの。
     * @param url URL
     */
    private static String getCacheKey(String url)
    {

        return url;
    }


    /**
     * Errors arrive through onErrorResponse inherited from Volley's Response.ErrorListener, so one
     * listener handles both outcomes.
     */
    public interface FileListener extends Response.ErrorListener
    {
        /**
         * @param container 取得したデータと URL を持つ container。
         * @param isImmediate キャッシュから即時に返された場合は true。
         */
        public void onResponse(FileContainer container, boolean isImmediate);
    }

    /**
     * リクエストで取得したデータを包む Container。
     */
    public class FileContainer
    {

        /** cache key of the request。*/
        private final String mCacheKey;
        /** request URL。*/
        private final String mRequestUrl;
        /** 取得したデータ。*/
        private byte[] mdata;
        /** 結果を受け取る Listener。*/
        private final FileListener mListener;

        /**
         * @param requestUrl    リクエスト URL
         * @param cacheKey      キャッシュキー
         */
        public FileContainer(byte[] data, final String requestUrl, String cacheKey, final FileListener listener)
        {

            this.mdata = data;
            this.mRequestUrl = requestUrl;
            this.mCacheKey = cacheKey;
            this.mListener = listener;

        }

        /**
         * この container のリクエストを取り消す。
         */
        public void cancelRequest()
        {

            // Containers answered from the cache have no listener and no request to cancel.
            if (mListener == null)
            {
                return;
            }

            // While the request is still running, the network request is cancelled only when this
            // was its last container; once it has finished, the container is just dropped from the
            // pending batch so it is not delivered.
            BatchedFileRequest request = mInFlightRequests.get(mCacheKey);
            if (request != null)
            {
                boolean canceled = request.removeContainerAndCancelIfNecessary(this);
                if (canceled)
                {
                    mInFlightRequests.remove(mCacheKey);
                }
            }
            else
            {
                request = mBatchedResponses.get(mCacheKey);
                if (request != null)
                {
                    request.removeContainerAndCancelIfNecessary(this);
                    // An emptied batch is removed so the delivery pass skips it.
                    if (request.mContainers.size() == 0)
                    {
                        mBatchedResponses.remove(mCacheKey);
                    }
                }
            }
        }


        public byte[] getData()
        {
            return mdata;
        }

        public String getRequestUrl()
        {
            return mRequestUrl;
        }
    }

    /**
     * データのキャッシュ。
     */
    public interface FileCache
    {

        /**
         * Returns null for a missing key; get and isCached treat any non-null array as a hit.
         */
        public byte[] getData(String key);

        /**
         * Receives the cache key, which equals the request URL.
         */
        public void putData(String url, byte[] data);
    }

    //1つのリクエストとその結果を待つ container の集まり。
    private class BatchedFileRequest
    {

        /** 実行中の HTTP request。*/
        private final Request<?> mRequest;

        /** 从服务器返回的数据。*/
        private byte[] mResponseData;
        /**
         * Non-null marks the batch as failed; mResponseData is then ignored at delivery.
         */
        private VolleyError mError;

        /** 結果を受け取る container の一覧。 */
        private final LinkedList<FileContainer> mContainers = new LinkedList<FileContainer>();

        public BatchedFileRequest(Request<?> request, FileContainer container)
        {
            this.mRequest = request;
            this.mContainers.add(container);
        }

        /**
         * リクエストのエラーを設定する。
         */
        public void setError(VolleyError error)
        {
            this.mError = error;
        }

        public VolleyError getError()
        {
            return mError;
        }

        public void addContainer(FileContainer container)
        {
            this.mContainers.add(container);
        }

        /**
         * container を削除し、残りがなければリクエストを取り消す。
         *
         * @param container container
         * @return リクエストを取り消した場合は true。
         */
        public boolean removeContainerAndCancelIfNecessary(FileContainer container)
        {
            // Removal uses equals, which FileContainer does not override, so only that same
            // container object is removed.
            mContainers.remove(container);

            if (mContainers.size() == 0)
            {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }

    /**
     * Returns null when template is null or empty for any type but 3, or when data is empty. Types
     * 2 and 3 return the whole decoded image; other types ask the native player for template
     * circle positions and crop through small. Undecodable bytes give null either way.
     */
    private static Bitmap Bytes2Bimap(byte[] data, String template, int type)
    {
        if ((template == null || template.isEmpty()) && type != 3) return null;

        if (data.length == 0) return null;

        Bitmap myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (type == 2 || type == 3) return myBitmap;

        //その他の type はテンプレートに従って切り出す

        PlayerTemplateInfo info = new PlayerTemplateInfo();
        // The native call fills or replaces info; a null result makes small return null.
        info = IjkMediaPlayer.native_EpCastUIImage(template, info);

        Bitmap _bitmap = small(myBitmap, info);

        return _bitmap;
    }


    private static Bitmap small(Bitmap myBitmap, PlayerTemplateInfo info)
    {
        if (info == null || myBitmap == null) return null;

        // A zero X or Y for the left circle centre takes the fallback: squash height by yRatio,
        // keep the left half, rotate it -90 degrees about its centre. A 2592x1944 image becomes
        // about 2592x1140, then a 1296x1140 half.
        if (info.getLeftCircleCenterX() == 0 || info.getLeftCircleCenterY() == 0)
        {
            Matrix matrix_resize = new Matrix();
            float yRatio = 0.58641976f;//☆ 高さ換算
            float scale = (float) myBitmap.getWidth() / 2592.0f;
            int radius = (int) (500 * scale);

            matrix_resize.postScale(1f, yRatio);
            Bitmap resizeBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix_resize, true);

            // 左半分を切り出す
            Bitmap leftSmallbmp =
                    Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth() / 2, resizeBmp.getHeight());

            Matrix m = new Matrix();
            m.setRotate(-90, (float) leftSmallbmp.getWidth() / 2, (float) leftSmallbmp.getHeight() / 2);
            leftSmallbmp = Bitmap.createBitmap(leftSmallbmp, 0, 0, leftSmallbmp.getWidth(), leftSmallbmp.getHeight(), m, true);
            return leftSmallbmp;
        }

        try
        {
            Matrix matrix_resize = new Matrix();
            float yRatio = 0.58641976f;//☆ 高さ換算
            // Sizes scale with image width relative to 2592 px: a 1296 px wide image gives scale
            // 0.5 and radius 250, so a 500x225 crop (height is radius times 0.9) whose left and
            // top are the centre coordinates times 0.5 minus 250.
            float scale = (float) myBitmap.getWidth() / 2592.0f;
            double diff = 0.9;
            int radius = (int) (500 * scale);//半径
            float left = info.getLeftCircleCenterX() * scale - radius;//左の円の左端
            float top = info.getLeftCircleCenterY() * scale - radius;//左の円の上端
            int width = 2 * radius;
            int height = (int) (radius * diff);

            matrix_resize.postScale(1f, yRatio);
            Bitmap resizeBmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix_resize, true);

            // A crop reaching past the bitmap's edges makes createBitmap throw
            // IllegalArgumentException, which the catch turns into a null result.
            Bitmap againbmp = Bitmap.createBitmap(resizeBmp, (int) left, (int) top, width, height);
            Matrix m = new Matrix();
            m.setRotate(-90, (float) againbmp.getWidth() / 2, (float) againbmp.getHeight() / 2);
            againbmp = Bitmap.createBitmap(againbmp, 0, 0, againbmp.getWidth(), againbmp.getHeight(), m, true);

            return againbmp;

        }
        catch (Exception ex)
        {
            return null;
        }

    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request when
     * divided by it; e.g. 4000x3000 with 1000x750 requested: halves are 2000 and 1500, 1500/2=750
     * is not above 750, so the result is 2. An image already within the request gives 1. options
     * must already hold outWidth and outHeight, as from a bounds-only decode.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            final int halfHeight = height / 2;

            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and

            // keeps both

            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth)
            {

                inSampleSize *= 2;

            }

        }

        return inSampleSize;
    }
}
