/*
 * Loads thumbnails for image and video items into ImageViews, with one byte-sized LRU cache per
 * media type, both keyed by file path. showThumbByAsyncTask serves a cache hit at once; on a miss
 * it shows a placeholder and starts a background task on the shared thread pool. Images are
 * decoded with subsampling and then cropped. Videos first try the media store's thumbnail table by
 * database id, and otherwise a thumbnail is generated from the file. The task caches the result
 * and shows it only if the view's tag still equals the path, so the caller must tag each view with
 * its path first.
 */
package com.teltario.datatransfer.wireless.ui.component;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.teltario.datatransfer.wireless.MyAsyncTask;
import com.teltario.datatransfer.wireless.R;
import com.quanonix.adtres.Logger;

public class ThumbLoader {

    public static final String TAG = "ThumbLoader";
    // Item types: 5 = image, 6 = video
    private static final int TYPE_IMAGE = 5;
    private static final int TYPE_VIDEO = 6;
    private LruCache<String, Bitmap> imageThumbLRUCache;
    private LruCache<String, Bitmap> videoThumbLRUCache;
    private Context context;

    public ThumbLoader(Context context) {
        this.context = context;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Each cache may hold up to an eighth of the maximum heap, so together they can use a
        // quarter; for example, a 256 MB heap gives each cache 32 MB of bitmap bytes.
        final int cacheSize = (int) (maxMemory / 8);
        imageThumbLRUCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };

        videoThumbLRUCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size is measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };

    }

    public void addThumbToCache(int itemType, String path, android.graphics.Bitmap thumb) {
        // Only the first thumbnail stored for a path is kept, and a later one for the same path is
        // dropped.
        if (getThumbFromCache(itemType, path) == null) {
            getLruCacheByType(itemType).put(path, thumb);
        }
    }

    public Bitmap getThumbFromCache(int itemType, String path) {
        return getLruCacheByType(itemType).get(path);
    }

    /**
     * Any type other than 5 falls through to the video cache, including types the loader never
     * decodes.
     */
    private LruCache<String, Bitmap> getLruCacheByType(int itemType){
        if(itemType == TYPE_IMAGE)
            return imageThumbLRUCache;
        else
            return videoThumbLRUCache;
    }

    public void showThumbByAsyncTask(int id, int category, String id_name, String path, ImageView view, int width, int height) {
        if (getThumbFromCache(category,path) == null) {
            // The placeholder stays if the task cannot start or returns null.
            view.setImageResource(R.drawable.photo_disable);
            MyBobAsyncTask task = new MyBobAsyncTask(id, category, id_name, view, path, width, height);
            try {
                // The thread pool lets several thumbnails decode in parallel. A failure to start
                // the task is printed and otherwise ignored.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.d(TAG, "getThumbFromCache for " + id);
            view.setImageBitmap(getThumbFromCache(category, path));
        }
    }

    /**
     * Produces a thumbnail only for types 5 and 6; any other type yields null, and nothing is
     * cached for it.
     */
    class MyBobAsyncTask extends MyAsyncTask<String, Void, Bitmap> {
        private int id;
        private int type;
        private String db_id;
        private ImageView imgView;
        private String path;
        private int height;
        private int width;

        public MyBobAsyncTask(int id, int type, String db_id, ImageView imageView, String path, int width, int height) {
            this.id = id;
            this.type = type;
            this.db_id = db_id;
            this.imgView = imageView;
            this.path = path;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap thumbnail = null;

            //get thumbnail
            if (type == TYPE_IMAGE) {
                thumbnail = getImageThumbnail(id, path, width, height);
            } else if (type == TYPE_VIDEO) {
                Bitmap bitmap = getVideoThumbFromThumbDB(db_id);
                if (bitmap == null) {
                    thumbnail = getVideoThumbnail(id, path, width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
                }else{
                    thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }

            // params[0] is the same path given to executeOnExecutor, so this cache check matches
            // the key used by addThumbToCache.
            if (thumbnail != null && getThumbFromCache(type, params[0]) == null) {
                addThumbToCache(type,path, thumbnail);
            }

            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A reused view may have been given a new path while the task ran; the tag check stops
            // a stale bitmap from replacing the newer one.
            if (imgView.getTag() != null && imgView.getTag().equals(path))
                imgView.setImageBitmap(bitmap);
        }
    }

    /**
     * Looks up the stored thumbnail row whose VIDEO_ID equals db_id and decodes the file named in
     * column 1 (DATA). Returns null if there is no row or decoding fails, and closes the cursor
     * either way.
     */
    private Bitmap getVideoThumbFromThumbDB(String db_id){
        Bitmap thumbnail = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                        MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                new String[]{db_id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Get thumbnail image path:
            String thumbPath = cursor.getString(1);
            Logger.d(TAG, "getVideoThumbFromThumbDB->Path :" + thumbPath);
            // Get bitmap:
            thumbnail = BitmapFactory.decodeFile(thumbPath);
        }
        if (cursor != null) {
            cursor.close();
        }
        return thumbnail;
    }



    /**
     * width and height must be nonzero, because they are used as divisors.
     */
    public Bitmap getImageThumbnail(int id, String filePath, int width, int height) {
        if(id < 1)
            Logger.d(TAG, "getImageThumbnail for " + filePath +" start...");
        else
            Logger.d(TAG, "getImageThumbnail for " + id +" start...");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills in outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int widthSS = imageWidth / width;
        int heightSS = imageHeight / height;

        // The smaller ratio keeps the decoded image at least as large as the target on both sides;
        // for example, a 4000x3000 image with a 200x200 target gives ratios 20 and 15, so the
        // sample size is 15.
        int inSampleSize = (widthSS >= heightSS ? heightSS : widthSS);

        // An image smaller than the target gives a ratio of 0, so the sample size is raised to 1
        // and the image is decoded at full size.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // Scales and center-crops to exactly width x height, and recycles the intermediate bitmap.
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if(id < 1)
            Logger.d(TAG, "getImageThumbnail for " + filePath +" end");
        else
            Logger.d(TAG, "getImageThumbnail for " + id +" end");
        return ThumbImage;
    }

    /**
     * Generates a frame from the video file at the requested kind, then crops it to width x
     * height. Returns null if no frame can be made.
     */
    private Bitmap getVideoThumbnail(int id, String videoPath, int width, int height,int kind) {
        if(id < 1)
            Logger.d(TAG, "getVideoThumbnail for " + videoPath +" start...");
        else
            Logger.d(TAG, "getVideoThumbnail for " + id +" start...");
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            Logger.e(TAG, "ThumbnailUtils.createVideoThumbnail return null");
        }
        if(id < 1)
            Logger.d(TAG, "getVideoThumbnail for " + videoPath +" end");
        else
            Logger.d(TAG, "getVideoThumbnail for " + id +" end");
        return bitmap;
    }
}
