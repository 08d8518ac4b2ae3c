/*
 * Loads the FFmpegHandler class by name at run time and drives its singleton through reflection,
 * so each method repeats the same forName, getInstance and method-lookup steps before one call.
 * init opens the extractor on a path, readMetadata asks it to fill a new FormatMetadata for a span
 * of data, and release closes it. The static initialized flag turns repeated init or release calls
 * into no-ops, and a negative int from the handler becomes an FfmpegException carrying that
 * number.
 */
package app.extractor.ffmpeg;

import com.elvino.transfer.library.player.common.FormatMetadata;
import player.core.log.LogEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FfmpegBridge extends LogEntry {
    /**
     * Set by init and cleared by release; it is the only state this class keeps.
     */
    public static boolean initialized;
    //region inner class

    public static class FfmpegException extends Exception {
        public FfmpegException(String message) {
            super(message);
        }
    }

    //endregion

    public static void init(String videoPath) throws FfmpegException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (initialized)
            return;
        initialized = true;

        // Class.forName throws ClassNotFoundException when the class is not on the classpath, and
        // an exception thrown inside an invoked method reaches the caller wrapped in
        // InvocationTargetException.
        Class libClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
        Method getInstanceMethod = libClass.getMethod("getInstance");
        // getInstance is static, so invoke is given null as its target.
        Object handler = getInstanceMethod.invoke(null);
        Method initExtractorMethod = libClass.getMethod("initExtractor", String.class);
        // The cast unboxes the returned Integer; a result such as -1 becomes an FfmpegException
        // whose message is "-1".
        int result = (int) initExtractorMethod.invoke(handler, videoPath);
        if (result < 0) {
            throw new FfmpegException(String.valueOf(result));
        }
    }

    public static FormatMetadata readMetadata(int dataFrom, int dataDuration, boolean hasKeyFrame) throws FfmpegException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        FormatMetadata metaData = new FormatMetadata();

        Class libClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
        Method getInstanceMethod = libClass.getMethod("getInstance");
        Object handler = getInstanceMethod.invoke(null);
        Method loadIndexMethod = libClass.getMethod("loadIndex", FormatMetadata.class, int.class, int.class, boolean.class);
        // loadIndex fills metaData in place; its int return only reports failure, and the filled
        // object is what the caller gets back.
        int result = (int) loadIndexMethod.invoke(handler, metaData, dataFrom, dataDuration, hasKeyFrame);
        if (result < 0) {
            throw new FfmpegException(String.valueOf(result));
        }
        return metaData;
    }

    public static void release() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (!initialized)
            return;
        // Cleared before the handler is reached, so a second release returns at once.
        initialized = false;

        Class libClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler");
        Method getInstanceMethod = libClass.getMethod("getInstance");
        Object handler = getInstanceMethod.invoke(null);
        Method releaseExtractorMethod = libClass.getMethod("releaseExtractor");
        releaseExtractorMethod.invoke(handler);
    }
}
