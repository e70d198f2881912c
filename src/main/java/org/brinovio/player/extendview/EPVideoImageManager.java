/*
 * Produces small preview bitmaps for video files and images, and keeps them in an in-memory
 * BitmapCache keyed by path or by a caller's key. Callers reach it through a lazily created
 * singleton. Video thumbnails take one frame from MediaMetadataRetriever and pass it through
 * small, which scales the height, crops the left half and rotates it. Image previews are decoded
 * with a power-of-two sample size. Each loader checks the memory cache first and stores what it
 * produces, so later requests for the same key reuse the first bitmap; failures are printed and
 * come back as null.
 */
package org.brinovio.player.extendview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import org.brinovio.master.bitmap.core.BitmapCache;
import org.brinovio.player.core.EPApplication;

public class EPVideoImageManager {

    private static EPVideoImageManager _instance = null;

    MediaMetadataRetriever retriever;
    private BitmapCache bitmapCache = null;

    /**
     * Builds the cache from the application's image cache directory, so the application singleton
     * must already be available when the first getInstance call happens.
     */
    private EPVideoImageManager() {

        BitmapCache.ImageCacheParams cacheParams = new BitmapCache.ImageCacheParams(
                EPApplication.getInstance().getImageCacheDir());
        bitmapCache = new BitmapCache(cacheParams);

        retriever = new MediaMetadataRetriever();
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static EPVideoImageManager getInstance() {
        if (_instance == null) {
            _instance = new EPVideoImageManager();
        }
        return _instance;
    }


    public Bitmap getThumbBitmap(String videoPath) {
        Bitmap bmp = null;
        if(videoPath == null || videoPath.length() == 0){
            return null;
        }
        // A cache hit returns the processed thumbnail that small stored under this same path on an
        // earlier call.
        bmp = bitmapCache.getBitmapFromMemoryCache(videoPath);
        if(bmp == null) {
            MediaMetadataRetriever retriever = null;
            try {
                // A fresh retriever is used for each cache miss, and the finally block releases it
                // whether or not decoding succeeded.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                bmp = retriever.getFrameAtTime();
                if (bmp != null) {
                    // small stores its result under videoPath, so the next request for this path
                    // is answered at the cache lookup above.
                    bmp = small(bmp,videoPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;
    }

    public Bitmap getSamllBitmap(String imagePath){


        Bitmap bitmap = null;
        if(imagePath == null || imagePath.length() == 0){
            return null;
        }
        bitmap = bitmapCache.getBitmapFromMemoryCache(imagePath);
        if(bitmap == null) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight, without allocating pixels, so
                // that the sample size can be chosen before the real decode.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, opt);

                int reqWidth = 180;

                int reqHeight = 180;
                // For a 1000x800 image this yields 4, so the decode below produces about 250x200
                // instead of the full size.
                opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);
                opt.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(imagePath, opt);
                if(bitmap != null && bitmapCache != null) {
                    bitmapCache.addToMemoryCache(imagePath,bitmap);
                }
            } catch (Exception ex) {

                ex.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }
    public void cacheBitmap(String key, Bitmap bitmap) {
        bitmapCache.addToMemoryCache(key,bitmap);
    }

    public Bitmap getCahcedBitmap(String key) {

        if(key == null || key.isEmpty()) {
            return null;
        }
        return bitmapCache.getBitmapFromMemoryCache(key);
    }

    /**
     * The input is given up in most paths: it is recycled after a cache hit or after small
     * returns. It is returned unrecycled only if an exception escapes small.
     */
    public Bitmap getSmallBitmap(Bitmap bitmap, String key,boolean useCache) {


        if (bitmap == null) {
            return null;
        }

        Bitmap target = null;
        if (useCache) {
            target = bitmapCache.getBitmapFromMemoryCache(key);
            // On a usable cached result, the caller's bitmap is no longer needed and is recycled.
            if (target != null && !target.isRecycled()) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } else {
                try {
                    target = small(bitmap,key);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    // If cropping throws, the original bitmap is returned, so the caller still
                    // gets an image.
                    target = bitmap;
                }
            }
        } else {
            try {
                target = small(bitmap,key);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                target = bitmap;
            }
        }
        return target;
    }

    /**
     * Splits the source into left and right halves and returns a two-slot array, each slot holding
     * the centre of that half turned a quarter. A slot stays null if building its half fails.
     */
    public Bitmap[] getSmallBitmap(Bitmap bitmap){


        if (bitmap == null) {
            return null;
        }
        Bitmap[] files = new Bitmap[2];
        float maxValue = bitmap.getWidth()/2592.0f;
        int left = (int)(500.0f * maxValue);

        Matrix matrix = new Matrix();
        // Both axes are shrunk to 0.9, and the height is additionally multiplied by the same
        // factor that small uses.
        matrix.postScale(0.9f,0.9f * 0.58641976f);

        Bitmap bmp = null;
        Bitmap total = null;
        Bitmap leftBmp = null;
        Bitmap rightBmp = null;
        try {

            bmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth()/2, bitmap.getHeight(), matrix, true);
            // Takes the middle half in each direction. A 2000x1000 source gives a 1000x1000 half,
            // about 900x528 after scaling, then a 450x264 centre crop.
            total = Bitmap.createBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4, bmp.getWidth() / 2, bmp.getHeight() / 2);
            Matrix matrix2 = new Matrix();

            matrix2.setRotate(-90, total.getWidth() / 2f, total.getHeight() / 2f);
            leftBmp = Bitmap.createBitmap(total, 0, 0, total.getWidth(), total.getHeight(), matrix2, true);

            bmp.recycle();
            total.recycle();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (total != null) {
                total.recycle();
            }
            if (bmp != null) {
                bmp.recycle();
            }
            // Set in finally so the slot is filled, with null on failure, before the right half is
            // tried.
            files[0] = leftBmp;
        }

        try {

            bmp = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0,
                    bitmap.getWidth()/2, bitmap.getHeight(), matrix, true);

            total = Bitmap.createBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight() / 4, bmp.getWidth() / 2, bmp.getHeight() / 2);
            Matrix matrix2 = new Matrix();

            // The right half turns the opposite way to the left half, +90 instead of -90.
            matrix2.setRotate(90, total.getWidth() / 2f, total.getHeight() / 2f);
            rightBmp = Bitmap.createBitmap(total, 0, 0, total.getWidth(), total.getHeight(), matrix2, true);

            bmp.recycle();
            total.recycle();
        } catch (Exception e1) {

            e1.printStackTrace();
        } finally {
            if (total != null) {
                total.recycle();
            }
            if (bmp != null) {
                bmp.recycle();
            }
            files[1] = rightBmp;
        }
        return files;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            // Doubles only while both halved dimensions stay above the request. For 1000x800
            // against 180x180: 400 and 500 pass at 1 and at 2, 100 fails at 4, so the result is 4.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    // Crops the centre of the left half, rotates it upright and caches the result under the key.
    private Bitmap small(Bitmap bitmap,String key){

        if (bitmap == null) {
            return null;
        }

        Bitmap bmp = null;
        Bitmap total = null;
        Bitmap result = null;
        try {
            float maxValue = bitmap.getWidth()/2592.0f;
            int left = (int)(500.0f * maxValue);
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f,1.0f * 0.58641976f);

            bmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth()/2, bitmap.getHeight(), matrix, true);
            // For a 2000x1000 source the scaled left half is 1000x586, so the crop starts at
            // (166,97) and spans 633x371, and the -90 rotation then gives 371x633.
            total = Bitmap.createBitmap(bmp, bmp.getWidth() / 6, bmp.getHeight()/6 , bmp.getWidth() * 19/30, bmp.getHeight() *19/30);
            Matrix matrix2 = new Matrix();

            matrix2.setRotate(-90, total.getWidth() / 2f, total.getHeight() / 2f);
            result = Bitmap.createBitmap(total, 0, 0, total.getWidth(), total.getHeight(), matrix2, true);

            bmp.recycle();
            total.recycle();
        } catch (Exception e1) {

            e1.printStackTrace();
        } finally {
            if (total != null) {
                total.recycle();
            }
            if (bmp != null) {
                bmp.recycle();
            }
            // Only a successful result is cached under the key; on failure nothing is stored and
            // null is returned.
            if (result != null && bitmapCache != null) {
                bitmapCache.addToMemoryCache(key,result);
            }
        }
        return result;
    }
}
