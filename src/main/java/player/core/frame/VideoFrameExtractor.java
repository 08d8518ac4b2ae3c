/*
 * Pulls still frames from a video file through one of two engines. setDataSource tries the
 * platform MediaMetadataRetriever, fed through DecryptMediaSource for encrypted files, and on
 * failure, or for encrypted files below API 23, switches to an FFmpeg retriever reached by
 * reflection. getFrameAtTime uses retriever while it is non-null and the reflective instance
 * otherwise, so setDataSource must succeed first; release() frees the open file, both engines and
 * byteStream.
 */
package player.core.frame;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.log2.Logger2;
import media.encrypt.EncryptInfo;
import app.encrypt.source.DecryptMediaSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Describe: 视频帧提取
 */
public class VideoFrameExtractor {
    public MediaMetadataRetriever retriever;
    public ByteArrayOutputStream byteStream;
    public Class<?> playerClass;
    public Object playerInstance;

    public RandomAccessFile randomAccessFile;

    public void setDataSource(String videoPath, EncryptInfo encryptInfo) {
        // Rejects a null or empty path before any engine is touched.
        if (TextUtils.isEmpty(videoPath)) {
            throw new IllegalArgumentException("video path is empty!");
        }
        try {
            if (encryptInfo != null) {
                // Feeding a decrypting data source to the platform retriever needs API 23; older
                // releases go straight to the reflective engine.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("a", "encrypt video, use mediaSource...");
                    // Opened read-only and kept in a field so release() can close it; it stays
                    // open when the platform retriever then fails and the reflective path takes
                    // over.
                    randomAccessFile = new RandomAccessFile(videoPath, "r");
                    DecryptMediaSource dataSource = new DecryptMediaSource(encryptInfo, randomAccessFile);
                    if (retriever == null) {
                        retriever = new MediaMetadataRetriever();
                    }
                    try {
                        retriever.setDataSource(dataSource);
                    } catch (Exception e) {
                        // Dropping the retriever matters: getFrameAtTime picks the reflective
                        // engine only while retriever is null.
                        releaseRetriever();
                        setDataSourceFallback(videoPath, encryptInfo);
                    }
                } else {
                    //低于23，使用反射
                    setDataSourceFallback(videoPath, encryptInfo);
                }
            } else {
                if (retriever == null) {
                    retriever = new MediaMetadataRetriever();
                }
                try {
                    retriever.setDataSource(videoPath);
                } catch (Exception e) {
                    releaseRetriever();
                    setDataSourceFallback(videoPath, null);
                }
            }
        } catch (Exception e) {
            // Every failure, including a missing FFmpeg class on the fallback path, reaches the
            // caller as an IllegalArgumentException wrapping the cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Loads the FFmpeg retriever by name, builds it with its no-argument constructor and calls its
     * four-argument setDataSource; encrypted files pass their track count, encrypted length and
     * video length, plain files pass zeros.
     */
    public final void setDataSourceFallback(String videoPath, EncryptInfo encryptInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        playerClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.metadata.FFmpegMetadataRetriever");
        playerInstance = playerClass.newInstance();
        Method setDataSourceMethod = playerClass.getDeclaredMethod("setDataSource", String.class, int.class, long.class, int.class);
        if (encryptInfo != null) {
            setDataSourceMethod.invoke(playerInstance, videoPath, encryptInfo.trackCount, encryptInfo.encryptLen, (int) encryptInfo.videoLen);
        } else {
            setDataSourceMethod.invoke(playerInstance, videoPath, 0, 0, 0);
        }
    }

    /**
     * Clears the field in finally, so even a failing release leaves retriever null and later frame
     * requests go to the reflective engine or fail the setup check.
     */
    public final void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger2.error("a", "releaseMediaRetriever error=" + e.toString());
            } finally {
                retriever = null;
            }
        }
    }

    /**
     * @param timeUs 提取帧的时间点
     * @param width  Integer.MIN_VALUE的时候为原图，否则缩放
     * @param height Integer.MIN_VALUE的时候为原图，否则缩放
     */
    public Bitmap getFrameAtTime(long timeUs, int width, int height) {
        if (retriever == null && (playerClass == null || playerInstance == null)) {
            throw new NullPointerException("must call init() first");
        }
        Bitmap bitmap = null;
        try {
            if (retriever != null) {
                bitmap = VideoFrameExtractor.getScaledFrame(retriever, timeUs, width, height);
            } else if (Integer.MIN_VALUE == width || Integer.MIN_VALUE == height) {
                Method getFrameMethod = playerClass.getDeclaredMethod("getFrameAtTime", long.class);
                bitmap = (Bitmap) getFrameMethod.invoke(playerInstance, timeUs);
            } else {
                Method getScaledFrame = playerClass.getDeclaredMethod("getScaledFrameAtTime", long.class, int.class, int.class);
                bitmap = (Bitmap) getScaledFrame.invoke(playerInstance, timeUs, width, height);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return bitmap;
    }

    public void release() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
                randomAccessFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        releaseRetriever();
        // A failure to destroy the reflective engine is only logged, so byteStream is still closed
        // afterwards.
        if (playerClass != null && playerInstance != null) {
            try {
                Method destroyMethod = playerClass.getDeclaredMethod("destroy");
                destroyMethod.invoke(playerInstance);
            } catch (Exception e) {
                Logger2.error("a", Logger2.stackTraceToString(e));
            }
        }
        if (byteStream != null) {
            try {
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static Bitmap getScaledFrame(MediaMetadataRetriever retriever, long timeUs, int dstWidth, int dstHeight) {
        Bitmap bitmap = null;
        // Scaling needs API 27 and both target sizes; otherwise, or when anything below throws,
        // the method returns the unscaled frame from getFrameAtTime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && dstWidth != Integer.MIN_VALUE && dstHeight != Integer.MIN_VALUE) {
            try {
                int videoWidth = Integer.parseInt(retriever.extractMetadata(18));
                int videoHeight = Integer.parseInt(retriever.extractMetadata(19));
                int rotation = Integer.parseInt(retriever.extractMetadata(24));
                // A 90 or 270 rotation swaps the sides so the fit matches the displayed
                // orientation.
                if (rotation == 90 || rotation == 270) {
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }

                // The smaller ratio keeps the whole frame inside the target box with its aspect
                // intact: a 1920x1080 video rotated 90 becomes 1080x1920, and a 320x320 target
                // gives min(0.296, 0.1667) = 0.1667, so 180x320.
                float scale = Math.min((float) dstWidth / (float) videoWidth, (float) dstHeight / (float) videoHeight);
                // OPTION_CLOSEST_SYNC returns the sync frame nearest timeUs, which can differ from
                // the exact time asked for.
                bitmap = retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, Math.round((float) videoWidth * scale), Math.round((float) videoHeight * scale));
            } catch (Throwable throwable) {
                // Any failure, such as a missing metadata value making parseInt throw, is only
                // logged and leaves bitmap null for the fallback below.
                Log.e("VideoThumbnail", "Exception trying to decode frame on oreo+", throwable);
            }
        }

        if (bitmap == null) {
            bitmap = retriever.getFrameAtTime(timeUs);
        }
        return bitmap;
    }
}
