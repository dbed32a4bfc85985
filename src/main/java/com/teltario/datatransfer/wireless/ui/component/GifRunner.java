/*
 * Decodes a GIF read from a content Uri into full-canvas bitmaps on one thread and shows them in
 * an ImageView from a second thread, posting each frame through the supplied Handler. The two
 * threads share a bounded queue of ten frames: the decoder fills it and the player empties it, so
 * a full queue blocks decoding until frames are shown. The file bytes, frame offsets, size, thread
 * references and run flags are static, so they are shared by every instance. Callers construct it,
 * may call decodeFistViewBitmap for a downsampled still, call onStart, toggle with
 * setPause/setPlaying, and end with stopGif.
 */
package com.teltario.datatransfer.wireless.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.quanonix.adtres.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GifRunner {

    private final String TAG = "GifRunner";

    /**
     * Capacity of the frame queue; Decoder.put blocks once this many decoded frames wait unshown.
     */
    private final int QUEUE_SIZE_LIMIT = 10;
    private static Thread mPlayerThread;
    private static Thread mDecoderThread;
    private static boolean isPause = false;
    private static boolean isPlaying = false;
    private static boolean isDecording = false;
    private static boolean isLoad = false;
    private static byte[] gifBytes;
    private static int width;
    private static int height;

    private static int framesCount;
    private static int headerAndAELength;
    /**
     * Offsets of each 0x21 that starts a 21 F9 04 block, plus one last entry set to the final byte
     * index; frame i spans indices[i] to indices[i+1].
     */
    private static int[] indices;
    private BlockingQueue mQueue;
    private Bitmap mFirstShowBitmap;
    private Bitmap showBitmap;
    private ImageView gifView = null;

    private Context mContext = null;
    private Handler handler1 = null;
    private static Uri fileUri;

    public GifRunner(Context context, Handler handler, ImageView imageView, Uri resid) {
        mContext = context;
        handler1 = handler;
        gifView = imageView;
        fileUri = resid;
    }

    public static void onStart(GifRunner gifRunner) {
        if (gifRunner != null) gifRunner.onStart();
    }

    /**
     * Does nothing without a Uri. Threads are made only while their static references are null, so
     * a second call before stopGif starts no new threads and only sets the flags again.
     */
    private void onStart() {
        if (fileUri != null) {
            if (mQueue == null) {
                mQueue = new ArrayBlockingQueue(QUEUE_SIZE_LIMIT);
            }
            Decoder decoder = new Decoder(mQueue);
            Player player = new Player(mQueue);
            isDecording = true;
            isPlaying = true;
            if (mDecoderThread == null) {
                Logger.d(TAG, "create decorder thread");
                mDecoderThread = new Thread(decoder);
                mDecoderThread.start();
            }
            if (mPlayerThread == null) {
                Logger.d(TAG, "create player thread");
                mPlayerThread = new Thread(player);
                mPlayerThread.start();
            }
        }
    }

    public static void setPlaying(GifRunner gifRunner, boolean play) {
        if (gifRunner != null) gifRunner.setPlaying(play);
    }

    private void setPlaying(boolean play) {
        isPlaying = play;
    }

    public static void setPause(GifRunner gifRunner, boolean pause) {
        if (gifRunner != null) gifRunner.setPause(pause);
    }

    private void setPause(boolean pause) {
        isPause = pause;
    }

    public static void stopGif(GifRunner gifRunner) {
        if (gifRunner != null) gifRunner.stopGif();
    }

    /**
     * Clearing the flags ends both loops; the interrupt makes the player's take or sleep throw, so
     * it returns at once even if blocked. The decoder stops when it next checks isDecording.
     * Nulling the static thread references lets a later onStart create fresh threads. Queued
     * bitmaps are drained and recycled.
     */
    private void stopGif() {
        isPause = false;
        isPlaying = false;
        isDecording = false;
        isLoad = false;
        mDecoderThread = null;
        if (mPlayerThread != null) {
            mPlayerThread.interrupt();
        }
        mPlayerThread = null;
        gifBytes = null;
        indices = null;
        while (mQueue != null) {
            Frame frame = (Frame) mQueue.poll();
            if (frame == null) {
                break;
            } else if (frame.getBitmap() != null) {
                frame.getBitmap().recycle();
            }
        }
        if (showBitmap != null) {
            showBitmap.recycle();
        }
        if (gifView != null) {
            gifView = null;
        }
        if (mFirstShowBitmap != null && !mFirstShowBitmap.isRecycled()) {
            mFirstShowBitmap.recycle();
            mFirstShowBitmap = null;
        }
    }

    public static void decodeFistViewBitmap(GifRunner gifRunner) {
        if (gifRunner != null) {
            try {
                gifRunner.decodeFistViewBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the bounds first, picks a sample size from the pixel count, then opens the Uri a
     * second time to decode, since the first stream has already been read.
     */
    private void decodeFistViewBitmap() throws IOException {
        InputStream inStream = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            inStream = mContext.getContentResolver().openInputStream(fileUri);
            BitmapFactory.decodeStream(inStream, null, options);
            // Example: 4000×3000 gives 12,000,000, which is not below 12,000,000, so the sample
            // size is 4; exactly 3,000,000 also fails both tests and gets 4.
            int scaleNum = options.outWidth * options.outHeight;
            if (scaleNum < 3000000) {
                options.inSampleSize = 1;
            } else if (scaleNum > 3000000 && scaleNum < 12000000) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 4;
            }
            options.inJustDecodeBounds = false;
            mFirstShowBitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(fileUri), null, options);
            if (mFirstShowBitmap != null)
                gifView.setImageBitmap(mFirstShowBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) inStream.close();
        }
    }

    /**
     * Splits the file at each graphic control block and turns every slice into a standalone GIF by
     * putting the shared header in front, then composites it onto the previous frame.
     */
    public class Decoder implements Runnable {
        private final String TAG = "GifPlayerDecoder";

        private final int ALLOW_FRAMES_COUNT = 6000;
        private final int ALLOW_FILE_SIZE = Integer.MAX_VALUE;
        private final int ALLOW_IMAGE_RECT = 1920 * 1440; //2764800
        public static final int STATE_FILE_SIZE_TOO_LARGE = -1;
        public static final int STATE_UNKNOWN_ERROR = -2;
        public static final int STATE_INDICES_NOT_READY = -3;
        public static final int STATE_IMAGE_RECT_TOO_LARGE = -4;
        public static final int STATE_ANYTHING_OK = 1;
        public static final int STATE_FRAMES_COUNT_TOO_MANY = 2;
        private int decodeState = STATE_INDICES_NOT_READY;
        private final BlockingQueue queue;
        private int bytesArrayLength;


        /**
         * Left, top, width and height of the frame now being decoded, read from its image
         * descriptor.
         */
        int l;
        int t;
        int w;
        int h;
        /**
         * Disposal method, read once from the first frame's control block and used for all frames.
         */
        int dispose = 0;

        int realFramesCount = 0;
        private long time = 0;
        private Bitmap prevBitmap = null;
        private InputStream inStream = null;

        Decoder(BlockingQueue q) {
            queue = q;
        }

        // little-endian: the first byte is the low one
        private int readLSD(final byte low, final byte high) {
            // Builds the value as hex text: high digits, then the low byte padded to two digits.
            // startIndex works out to lowStr.length(), so "00"+lowStr keeps its last two
            // characters.
            String lowStr = Integer.toHexString(low);
            String highStr = Integer.toHexString(high);
            StringBuilder target = new StringBuilder();
            target.append(highStr);
            String temString = "00" + lowStr;
            int startIndex = 2 - (2 - lowStr.length());
            target.append(temString.substring(startIndex, temString.length()));
            // Example: low 0x0A, high 0x00 gives "0" + "0a", parsed as 10.
            return Integer.valueOf(target.toString(), 16);
        }

        public void LoadUri(Context context, Uri resid) {
            int leng;
            try {
                inStream = context.getContentResolver().openInputStream(resid);
                // available() is taken as the full length; the read loop then fills the array, and
                // any bytes left after that are read and dropped.
                bytesArrayLength = inStream.available();
                gifBytes = new byte[bytesArrayLength];
                if (bytesArrayLength > ALLOW_FILE_SIZE) {
                    inStream.close();
                    gifBytes = null;
                    decodeState = STATE_FILE_SIZE_TOO_LARGE;
                    Logger.e(TAG, "STATE_FILE_SIZE_TOO_LARGE");
                    return;
                }
                leng = 0;
                int count;
                while (leng < bytesArrayLength && (count = inStream.read(gifBytes, leng, bytesArrayLength - leng)) != -1) {
                    leng += count;
                }
                while (inStream.read() != -1) {

                }
                inStream.close();

                // Bytes 6-9 are the logical screen width and height; this is the canvas size every
                // composited frame is drawn at.
                width = readLSD(gifBytes[6], gifBytes[7]);// 宽&高
                height = readLSD(gifBytes[8], gifBytes[9]);
                if (width * height > ALLOW_IMAGE_RECT) {
                    decodeState = STATE_IMAGE_RECT_TOO_LARGE;
                    Logger.e(TAG, "STATE_IMAGE_RECT_TOO_LARGE");
                    return;
                }
                ArrayList findList = new ArrayList();
                int i = 0;
                //统计每帧起始出现的位置
                for (byte b : gifBytes) {
                    //21 F9 04
                    if (b == (byte) 0xF9 && gifBytes[(i - 1)] == 0x21 && gifBytes[(i + 1)] == 0x04) {
                        framesCount++;
                        // save frames start position
                        findList.add(i - 1);
                        // The loop stops on the 6001st match, which is still stored, so the count
                        // check below sees 6001 and caps it at 6000.
                        if (framesCount > ALLOW_FRAMES_COUNT) {
                            Logger.e(TAG, "framesCount > ALLOW_FRAMES_COUNT");
                            break;
                        }
                    }
                    i++;
                }
                indices = new int[framesCount + 1];
                for (int k = 0; k < findList.size(); k++) {
                    indices[k] = (int) findList.get(k);
                }
                findList.clear();

                decodeState = STATE_ANYTHING_OK;
                // Only when no cap happened is the last slot set to the end of the data, closing
                // the final frame's range.
                if (framesCount < ALLOW_FRAMES_COUNT + 1) {
                    indices[framesCount] = leng - 1;//add file end position
                } else {
                    framesCount = ALLOW_FRAMES_COUNT;
                    decodeState = STATE_FRAMES_COUNT_TOO_MANY;
                }
                realFramesCount = framesCount;

                // Everything before the first control block (header, screen descriptor, global
                // table and any other extensions) is copied in front of each later frame.
                headerAndAELength = indices[0];//分割header
                isLoad = true;


            } catch (Exception e) {
                decodeState = STATE_UNKNOWN_ERROR;
                e.printStackTrace();
                Logger.e(TAG, "load file error = " + e.getMessage());
            }
        }

        /**
         * Returns false when the frame cannot be decoded; each failure lowers realFramesCount, and
         * below two frames the state becomes unknown error.
         */
        public boolean decodeGifFrame(int index) {
            try {
                if (index == 0) {
                    //bitmap first decode
                    dispose = (gifBytes[indices[index] + 3] & 0x1C) >> 2;
                    if (dispose == 0)
                        dispose = 1;
                    // Frame 0 needs no stitching: the file from its start up to the second block's
                    // start is already a one-frame GIF.
                    prevBitmap = BitmapFactory.decodeByteArray(gifBytes, 0, indices[1]);
                    // Offsets 4-5 hold the delay in hundredths of a second; ×10 gives
                    // milliseconds, e.g. 10 becomes 100 ms.
                    int delay = readLSD(gifBytes[indices[index] + 4], gifBytes[indices[index] + 5]) * 10;
                    queue.put(new Frame(prevBitmap, delay));
                } else {
                    if (indices == null) {
                        framesCount = 0;
                        return false;
                    }
                    // Buffer length is the header length plus this frame's slice, so the decoder
                    // sees header then one control block and image.
                    byte[] buffer = new byte[(indices[(index + 1)] - indices[index]) + headerAndAELength];
                    System.arraycopy(gifBytes, 0, buffer, 0, headerAndAELength);
                    System.arraycopy(gifBytes, indices[index], buffer, headerAndAELength, indices[(index + 1)] - indices[index]);
                    //21 F9 04
                    int delay = readLSD(buffer[headerAndAELength + 4], buffer[headerAndAELength + 5]) * 10;
                    //定义帧image distance
                    l = toRealInt(readLSD(buffer[(headerAndAELength + 9)], buffer[(headerAndAELength + 10)]));
                    t = toRealInt(readLSD(buffer[(headerAndAELength + 11)], buffer[(headerAndAELength + 12)]));
                    //定义帧image size
                    w = toRealInt(readLSD(buffer[(headerAndAELength + 13)], buffer[(headerAndAELength + 14)]));
                    h = toRealInt(readLSD(buffer[(headerAndAELength + 15)], buffer[(headerAndAELength + 16)]));
                    //image distance & size
                    rect.set(l, t, l + w, t + h);
                    //canvas set Bitmap
                    if (dispose == 2) {
                        prevBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        queue.put(new Frame(prevBitmap, delay));
                    } else {
                        // Other disposals draw the previous full frame, then copy only this
                        // frame's rectangle from its decoded image, so unchanged pixels come from
                        // earlier frames.
                        Bitmap desBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(desBitmap);
                        if (prevBitmap != null)
                            canvas.drawBitmap(prevBitmap, 0.0F, 0.0F, null);
                        Bitmap originalBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                        canvas.drawBitmap(originalBitmap, rect, rect, null);
                        prevBitmap = desBitmap;
                        queue.put(new Frame(desBitmap, delay));
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                realFramesCount = realFramesCount - 1;
                if (realFramesCount < 2)//至少要有2张图才用开始播放
                    decodeState = STATE_UNKNOWN_ERROR;
                Logger.e(TAG, "index = " + index + ", UNKNOWN_ERROR = " + e.getMessage());
                return false;
            }
        }


        /**
         * Drops the reference to the last composited frame so the next pass starts from frame 0
         * alone.
         */
        private void reset() {
            try {
                prevBitmap = null;
                System.gc();//回收掉prev对象
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        Rect rect;

        @Override
        public void run() {
            if (gifBytes == null || indices == null) {
                framesCount = 0;
                LoadUri(mContext, fileUri);
            }
            rect = new Rect();
            while (isDecording) {
                decodeGifFrame(0);//first
                for (int i = 1; i < framesCount; i++) {
                    decodeGifFrame(i);
                    // stopGif clears indices while this loop runs; this check ends decoding
                    // instead of going on with the next frame.
                    if (indices == null || framesCount == 0) {
                        realFramesCount = 0;
                        isDecording = false;
                        break;
                    }
                }

                decodeState = STATE_ANYTHING_OK; //play complete, recover state value
                reset();
            }
        }

        /**
         * Adds 256 to a negative value; non-negative values pass unchanged.
         */
        private int toRealInt(int v) {
            if (v < 0)
                v = v + 256;
            return v;
        }
    }

    /**
     * Shows one queued frame at a time, waiting its delay between frames.
     */
    private class Player implements Runnable {
        private final String TAG = "GifPlayerPlayer";
        private final BlockingQueue queue;

        Player(BlockingQueue q) {
            queue = q;
        }

        private long mCostTimeStart;
        private long mCostTimeEnd;

        @Override
        public void run() {
            try {
                while (true) {
                    // While paused and not playing, the loop spins without sleeping until one of
                    // the flags changes.
                    if (isPlaying) {
                        mCostTimeStart = System.currentTimeMillis();
                        final Frame frame = (Frame) queue.take();
                        // A zero delay is shown for 100 ms.
                        int delay = frame.getDuration() == 0 ? 100 : frame.getDuration();
                        showBitmap = frame.getBitmap();
                        handler1.post(mUpdateFrame);
                        mCostTimeEnd = System.currentTimeMillis();
                        // The wait is cut by the time spent taking and posting; e.g. a 100 ms
                        // delay with 30 ms spent sleeps 70 ms, and never less than zero.
                        int delta = (int) (delay - (mCostTimeEnd - mCostTimeStart));
                        if (delta <= 0)
                            delta = 0;
                        Thread.sleep(delta);
                    } else if (isPause) {
                        continue;
                    } else {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static class Frame {
        private Bitmap mBitmap;
        private int mDuration;

        public Frame(Bitmap bm, int d) {
            this.mBitmap = bm;
            this.mDuration = d;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public int getDuration() {
            return mDuration;
        }
    }

    /**
     * Runs on the Handler's thread, so the ImageView is only touched there; it shows whichever
     * bitmap the player stored last.
     */
    private Runnable mUpdateFrame = new Runnable() {
        @Override
        public void run() {
            if (gifView != null && showBitmap != null)
                gifView.setImageBitmap(showBitmap);
        }
    };

}
