/*
 * Builds small preview bitmaps for videos and image files and keeps them in one in-memory
 * BitmapCache, all through a single instance made on first use. getThumbBitmap takes a frame from
 * the video (or, for ".epv" paths, decodes a sibling ".jpg"), then smallLocalVideo cuts, scales,
 * crops and rotates it and caches the result under the path. getSamllBitmap decodes an image file
 * downsampled toward 180 pixels. The getSmallBitmap overloads transform bitmaps that callers pass
 * in. Every method that stores a bitmap uses the same cache, so thumbnails, small images and
 * caller keys share one key space.
 */
package com.brinovio.eapilpanorama.extendview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.lib.BrinovioDeviceTypeUtils;
import com.simpleplayer.SimplePlayer;

import org.brinovio.master.bitmap.core.BitmapCache;

public class EPVideoImageManager {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one
     * cache.
     */
    private static EPVideoImageManager _instance;
    private BitmapCache bitmapCache = null;
    private EPVideoImageManager(){
        // The cache parameters are built from the application's image cache directory.
        BitmapCache.ImageCacheParams bcp = new BitmapCache.ImageCacheParams(EPApplication.getInstance().getImageCacheDir());

        bitmapCache = new BitmapCache(bcp);
        retriever = new MediaMetadataRetriever();

    }

    public static EPVideoImageManager getInstance(){
        if(_instance == null){
            _instance = new EPVideoImageManager();
            return _instance;
        }
        return  _instance;
    }
    MediaMetadataRetriever retriever;
    /**
     * Does blocking file and decoder work and returns null for a null or empty path;
     * EPVideoImageView calls it from an executor thread.
     */
    public Bitmap getThumbBitmap(String videoPath){
        if (videoPath == null || videoPath.length() == 0)
        {
            return null;
        }


        // On a cache hit, the earlier shrunk result is returned without touching the file again.
        Bitmap cacheBitmap = bitmapCache.getBitmapFromMemoryCache(videoPath);
        if(cacheBitmap != null){
            return cacheBitmap;
        }


        try 
        {
            if (videoPath.endsWith(".epv"))
            {
                // The last four characters are replaced, so "/v/a.epv" becomes "/v/a.jpg"; if that
                // file is missing, decodeFile yields null and no shrinking or caching happens.
                cacheBitmap = BitmapFactory.decodeFile(videoPath.substring(0,videoPath.length()-4)+".jpg");
            }else{
                // The retriever is released in finally, so its native resources are freed even
                // when setDataSource or frame extraction throws.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    cacheBitmap = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
            }
            if (cacheBitmap != null){
                // Replaces the raw frame with the cropped and rotated copy, which smallLocalVideo
                // also stores in the cache under videoPath.
                cacheBitmap = smallLocalVideo(cacheBitmap, videoPath);
            }
        }
        catch(Exception e)
        {
            // Exceptions are only logged, and the method then returns cacheBitmap as it stood when
            // the exception happened.
            e.printStackTrace();
        }
        return cacheBitmap;
    }

    // Crops the left half of the frame and rotates it as the recorded device template requires
    private Bitmap smallLocalVideo(Bitmap bp, String key){
        if (bp == null){
            return null;
        }
        Bitmap temp = null;
        Bitmap left = null;
        Bitmap result = null;
        // The template is looked up by the video path; when there is none, rotate stays 0 and the
        // crop is not turned.
        String deviceType = SimplePlayer.readTemplate(key);
        int rotate = 0;
        if (deviceType != null && !deviceType.isEmpty()) {
            rotate = BrinovioDeviceTypeUtils.getDeviceRotateType(deviceType);
        }
        try {
            Matrix matr = new Matrix();
            matr.postScale(1f, 0.58641976f);
            // Takes the left half and scales its height by the factor above; for a 1920x960 frame
            // this gives roughly 960x563.
            temp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth() / 2, bp.getHeight(), matr, true);

            // Cuts a region half as wide and half as tall, offset by a fifth of each side; from
            // 960x563 that is 480x281 starting at (192,112).
            left = Bitmap.createBitmap(temp, temp.getWidth() / 5, temp.getHeight() / 5, temp.getWidth() / 2, temp.getHeight() / 2);
            Matrix  m = new Matrix();
            // Rotates about the crop's centre, so the result keeps the crop's position when the
            // angle is 0.
            m.setRotate(rotate, left.getWidth()/2f, left.getHeight()/2f);
            result  = Bitmap.createBitmap(left, 0, 0, left.getWidth(), left.getHeight(), m, true);
            temp.recycle();
            // createBitmap can return its source when nothing changes, so left is recycled only
            // when it is a separate object from result.
            if (left != result) {
                left.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the intermediates when an exception stopped the try block before it
            // recycled them.
            if (left != null && left != result) {
                left.recycle();
            }
            if (temp != null) {
                temp.recycle();
            }
            // A result is cached only when every step succeeded; on failure the method returns
            // null and nothing is cached.
            if (result != null) {
                if(bitmapCache != null){
                    bitmapCache.addToMemoryCache(key, result);
                }
            }
        }
        return result;
    }



    /**
     * Decodes the image file named by key, downsampled toward 180x180, and caches it under that
     * same path.
     */
    Bitmap getSamllBitmap(String key){
        if (key == null || key.length() == 0)
        {
            return null;
        }
        Bitmap cacheBitmap = bitmapCache.getBitmapFromMemoryCache(key);
        if(cacheBitmap != null){
            return cacheBitmap;
        }


        Bitmap bp = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions into options without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(key, options);
            // For a 1000x800 file, calculateInSampleSize picks 4, so the second pass decodes about
            // 250x200.
            options.inSampleSize = calculateInSampleSize(options, 180, 180);
            options.inJustDecodeBounds = false;
            bp = BitmapFactory.decodeFile(key, options);
            if(bp != null && bitmapCache != null){
                bitmapCache.addToMemoryCache(key, bp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bp;
    }

    /**
     * Takes ownership of bp: on a cache hit or a successful transform, bp is recycled and must not
     * be used by the caller afterwards.
     */
    public Bitmap getSmallBitmap(Bitmap bp, String key, boolean cache, EPConstantValue.DeviceInfoType deviceType){
        if(bp == null)return null;
        if(cache){
            Bitmap cacheBitmap = bitmapCache.getBitmapFromMemoryCache(key);
            // A cached bitmap that has already been recycled is treated as a miss and rebuilt.
            if(cacheBitmap != null && !cacheBitmap.isRecycled() ){
                if(bp != null && !bp.isRecycled()){
                    bp.recycle();
                }
                return cacheBitmap;
            }else{
                try {
                    Bitmap result = small(bp,key,deviceType);
                    if(bp != null && !bp.isRecycled()){
                        bp.recycle();
                    }
                    return result;
                }catch (Exception e){
                    // If small throws, the original bitmap is returned in place of a shrunk copy.
                    return bp;
                }

            }
        }else{
            try {
                Bitmap result = small(bp,key,deviceType);
                if(bp != null && !bp.isRecycled()){
                    bp.recycle();
                }
                return result;
            }catch (Exception e){
                return bp;
            }
        }
    }

    // Returns cropped views of the left and right halves of the frame
    public Bitmap[] getSmallBitmap(Bitmap bp, EPConstantValue.DeviceInfoType deviceType){
        if(bp == null)return null;
        Bitmap left = null;
        Bitmap right = null;
        Bitmap tmp = null;
        Bitmap crop = null;
        Bitmap[] lyBitmaps = new Bitmap[2];
        Matrix matr = new Matrix();

        // Both halves use this matrix: width is scaled by 0.9 and height by the given factor.
        matr.postScale(0.9f, 0.5277778f);

        try {

            tmp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth() / 2, bp.getHeight(), matr, true);

            // Takes the centre of the scaled half: a quarter in from the left and top edges, and
            // half the width and height.
            crop = Bitmap.createBitmap(tmp, tmp.getWidth() / 4, tmp.getHeight() / 4, tmp.getWidth() / 2, tmp.getHeight() / 2);
            Matrix  m = new Matrix();
            if(deviceType != null){
                if(deviceType == EPConstantValue.DeviceInfoType.EPNC1 ){
                    // Only EPNC1 is rotated; its left half is turned -90 degrees and its right
                    // half +90.
                    m.setRotate(-90, crop.getWidth()/2f, crop.getHeight()/2f);
                }
            }
            left  = Bitmap.createBitmap(crop, 0, 0, crop.getWidth(), crop.getHeight(), m, true);
            tmp.recycle();
            if (crop != left) {
                crop.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (crop != null && crop != left) {
                crop.recycle();
            }
            if (tmp != null) {
                tmp.recycle();
            }

        }
        // Entry 0 is null if any step for the left half threw, and the right half is still
        // attempted after that.
        lyBitmaps[0] = left;

        try {

            // Starts at the midpoint, so the right half is cropped and scaled the same way as the
            // left.
            tmp = Bitmap.createBitmap(bp, bp.getWidth()/2, 0, bp.getWidth()/2, bp.getHeight(), matr, true);

            crop = Bitmap.createBitmap(tmp, tmp.getWidth() / 4, tmp.getHeight() / 4, tmp.getWidth() / 2, tmp.getHeight() / 2);
            Matrix  m = new Matrix();
            if(deviceType != null){
                if(deviceType == EPConstantValue.DeviceInfoType.EPNC1 ){
                    m.setRotate(90, crop.getWidth()/2f, crop.getHeight()/2f);
                }
            }
            right  = Bitmap.createBitmap(crop, 0, 0, crop.getWidth(), crop.getHeight(), m, true);
            tmp.recycle();
            if (crop != right) {
                crop.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (crop != null && crop != right) {
                crop.recycle();
            }
            if (tmp != null) {
                tmp.recycle();
            }

        }
        lyBitmaps[1] = right;

        return lyBitmaps;
    }


    public  void cacheBitmap(String key, Bitmap bitmap){
        bitmapCache.addToMemoryCache(key,bitmap);
    }

    public Bitmap getCahcedBitmap(String key){

        if (key == null || key.isEmpty()){
            return null;
        }

        Bitmap bitmap = bitmapCache.getBitmapFromMemoryCache(key);
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request: for
     * 1000x800 against 180x180, the halves 500 and 400 allow 2 and then 4, and 125 stops the loop.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Works like smallLocalVideo but uses a wider crop, and the rotation comes from deviceType
     * (-90 for EPNC1 only) instead of a template file.
     */
    private Bitmap small(Bitmap bp, String key, EPConstantValue.DeviceInfoType deviceType){
        if(bp == null){
            return null;
        }
        Bitmap temp = null;
        Bitmap left = null;
        Bitmap result = null;
        try {
            Matrix matr = new Matrix();
            matr.postScale(1, 0.58641976f);

            temp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth() / 2, bp.getHeight(), matr, true);

            // The crop starts a sixth in from each edge and is 19/30 of each side, multiplied
            // before dividing; a width of 960 gives offset 160 and width 608.
            left = Bitmap.createBitmap(temp, temp.getWidth() / 6, temp.getHeight() / 6, temp.getWidth() *19/30, temp.getHeight() *19/30);
            Matrix  m = new Matrix();
            if(deviceType != null){
                if(deviceType == EPConstantValue.DeviceInfoType.EPNC1){
                    m.setRotate(-90, left.getWidth()/2f, left.getHeight()/2f);
                }

            }
            result  = Bitmap.createBitmap(left, 0, 0, left.getWidth(), left.getHeight(), m, true);
            temp.recycle();
            if (left != result) {
                left.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (left != null && left != result) {
                left.recycle();
            }
            if (temp != null) {
                temp.recycle();
            }
            // Even when getSmallBitmap is called with cache false, a successful result is still
            // stored under key here.
            if (result != null) {
                if(bitmapCache != null){
                    bitmapCache.addToMemoryCache(key, result);
                }
            }
        }
        return result;
    }

}
