/*
 * Turns a time range of a video into a GIF at gifPath, either by running FFmpeg straight to GIF or
 * by extracting PNG frames with FFmpeg and encoding them in-process with the Callback encoder.
 * shouldUseCmd picks the path from the forced flag, API level and output height. If the frame path
 * does not end with status 1, the FFmpeg GIF command is run as a retry. runFfmpeg sets frameRate
 * from outHeight, and the frame encoder then uses that value for its frame delay, so extraction
 * must run before encoding. Start and result events are sent with timings.
 */
package obraria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import app.core.media.lib.base.util.FileUtility;
import player.core.logging.LogSink;
import app.activation.state.Logger2;
import app.core.media.ui.service.facade.MediaServices;
import app.stats.event.EventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

public class GifConverter extends ConvertBase {
    public final ControllerViewManager progressListener;
    /**
     * Overwritten by runFfmpeg from outHeight before any encoding uses it.
     */
    public int frameRate = 10;
    public int frameWidth;
    /**
     * outWidth, outHeight and rotateDegree are set by convertGif and read by runFfmpeg and
     * shouldUseCmd, so they must be set before either is called.
     */
    public int outWidth;
    public int outHeight;
    public int rotateDegree;
    /**
     * Time spent extracting frames on the picture path, reported as time1.
     */
    public long elapsedTime = 0;
    public boolean useFfmpegCmd = false;
    public final LogSink sourceEnv;

    public GifConverter(LogSink sourceEnv, ControllerViewManager listener) {
        progressListener = listener;
        this.sourceEnv = sourceEnv;
    }

    @Override
    public ConvertResult convertGif(Context context, String videoPath, String gifPath, int start, int time, int width, int height, int rotate) {
        // A running FFmpeg job makes the call return status -7 right away, with no events sent.
        if (MediaServices.isFfmpegRunning()) {
            Logger2.error("FFmpegConvertGif", "FFmpeg is running, try again later please...");
            logResult(-7, "");
            return createResult(-7, 0L);
        }
        outWidth = width;
        outHeight = height;
        // frameWidth holds the duration argument and is passed to onProgress along with each
        // percentage.
        frameWidth = time;
        rotateDegree = rotate;

        // The fields above are already updated when this throws.
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("invalid resolution param, width=" + outWidth + "--" + "height=" + outHeight);

        EventBuilder startEvent = MediaServices.newEvent("convert_gif");
        startEvent.put("type", "start");
        startEvent.put("source_path", videoPath);
        startEvent.put("result_path", gifPath);
        startEvent.put("start_time", "" + start);
        startEvent.put("duration", "" + time);
        startEvent.put("suffix", FileUtility.getSuffix(videoPath));
        startEvent.send();

        ConvertResult result;
        if (shouldUseCmd()) {
            result = convertWithCmd(context, videoPath, gifPath, start, time);
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            String tempPath = Environment.getExternalStorageDirectory() + "/gif_picture";
            // Frames are written into a directory on external storage, which is emptied first so
            // that stale frames from an earlier run are not encoded.
            String framePattern = tempPath + "/%3d.png";
            FileUtility.cleanDir(tempPath);
            int rst = runFfmpeg(videoPath, framePattern, start, time, "image2");
            elapsedTime = SystemClock.elapsedRealtime() - elapsedRealtime;
            if (rst != 0) {
                Logger2.error("FFmpegConvertGif", "RetrieveFrame error, result=" + rst);
                logResult(rst, "RetrieveFrame");
                result = createResult(rst, SystemClock.elapsedRealtime() - elapsedRealtime);
            } else {
                boolean state = false;
                long encodeGif = System.currentTimeMillis();
                //通过多张截图生成gif
                File targetDir = new File(tempPath);
                File[] pictureFiles = targetDir.listFiles();
                if (pictureFiles != null && pictureFiles.length != 0) {
                    int picSum = pictureFiles.length;
                    // Sorting by name length and then by name keeps numeric order once numbers
                    // grow wider than three digits, e.g. 999.png comes before 1000.png.
                    Arrays.sort(pictureFiles, new Comparator<File>() {
                        @Override
                        public int compare(File a, File b) {
                            int diff = a.getName().length() - b.getName().length();
                            return diff != 0 ? diff : a.getName().compareTo(b.getName());
                        }
                    });
                    Random ran = new Random();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    Callback encoder = new Callback();
                    float rate = frameRate;
                    if (rate != 0.0f) {
                        // Uses the frameRate set during extraction; 10 gives a delay of 10, and 8
                        // (height 720 to 1079) gives (int) 12.5 = 12.
                        encoder.delay = (int) (100.0f / rate);
                    }
                    encoder.closeStream = false;
                    encoder.out = bos;
                    boolean started = false;
                    try {
                        // Writes the GIF89a header; if that fails, started stays false and no
                        // trailer is written later.
                        encoder.writeString("GIF89a");
                        started = true;
                    } catch (IOException e) {
                    }
                    encoder.started = started;

                    boolean encoded = true;
                    try {
                        int count = 0;
                        for (File file : pictureFiles) {
                            Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // Files that do not decode to a Bitmap are skipped, but they still
                            // count toward progress.
                            if (bit != null) {
                                encoder.addFrame(bit);
                            }

                            if (progressListener != null) {
                                count++;
                                int base;
                                if (shouldUseCmd()) {
                                    base = 100;
                                } else if (outHeight >= 720) {
                                    base = 20;
                                } else {
                                    base = 0;
                                }
                                // Integer maths, multiply before dividing; with base 20, 30 frames
                                // and count 15, the result is 20 + 80 * 15 / 30 = 60.
                                int percent = base + (100 - base) * count / picSum;
                                // Roughly one frame in three reports progress, and 100 is never
                                // sent from here.
                                if (ran.nextInt(3) == 1 && percent < 100) {
                                    progressListener.onProgress(percent, frameWidth);
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorMsg = "encode GIF error=" + e.toString();
                        encoded = false;
                    }

                    // If encoding threw, nothing is written and the result becomes -8 below.
                    if (encoded) {
                        if (encoder.started) {
                            encoder.started = false;
                            try {
                                encoder.out.write(0x3b); // gif trailer
                                encoder.out.flush();
                                if (encoder.closeStream) {
                                    encoder.out.close();
                                }
                            } catch (IOException e) {
                            }

                            // Resets the encoder fields once the trailer is written.
                            encoder.frameCount = 0;
                            encoder.out = null;
                            encoder.image = null;
                            encoder.pixels = null;
                            encoder.indexedPixels = null;
                            encoder.colorTab = null;
                            encoder.closeStream = false;
                            encoder.firstFrame = true;
                        }

                        byte[] data = bos.toByteArray();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(gifPath);
                            fos.write(data);
                            state = true;
                        } catch (IOException e) {
                            Logger2.error("FFmpegConvertGif", "save GIF error=" + e.toString());
                            errorMsg = "save GIF error=" + e.toString();
                        } finally {
                            try {
                                //清理图片
                                FileUtility.cleanDir(tempPath);
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (state) {
                            long duration = System.currentTimeMillis() - encodeGif;
                            Logger2.info("FFmpegConvertGif", "encode gif finish=" + duration);
                        }
                    }
                }

                // An empty or missing frame directory leaves state false, giving -8.
                result = createResult(state ? 0 : -8, SystemClock.elapsedRealtime() - elapsedRealtime);
            }

            // Any status other than 1 redoes the whole conversion with the FFmpeg GIF command,
            // whose result replaces this one.
            if (result.status != 1) {
                Logger2.error("FFmpegConvertGif", "convertGifWithPicture fail, using cmd to try again...");
                result = convertWithCmd(context, videoPath, gifPath, start, time);
            }
        }

        String cat = width + "x" + height;
        long time2;
        boolean useFfmpegCmd = shouldUseCmd();
        if (!useFfmpegCmd && result != null) {
            // On the picture path, time2 is total cost minus extraction time; it is 0 when the
            // command path was chosen.
            time2 = result.costTime - elapsedTime;
        } else {
            time2 = 0;
        }
        EventBuilder resultEvent = MediaServices.newEvent("convert_gif");
        resultEvent.put("type", "result");
        resultEvent.put("status", result != null ? String.valueOf(result.status) : "0");
        resultEvent.put("msg", result != null ? result.msg : "");
        resultEvent.put("used_time", result != null ? String.valueOf(result.costTime) : "0");
        resultEvent.put("source_path", videoPath);
        resultEvent.put("result_path", gifPath);
        resultEvent.put("start_time", "" + start);
        resultEvent.put("duration", "" + time);
        resultEvent.put("resolution", cat);
        resultEvent.put("rotate_degree", "" + rotate);
        resultEvent.put("time1", "" + elapsedTime);
        resultEvent.put("time2", "" + time2);
        resultEvent.put("use_ffmpeg_cmd", String.valueOf(useFfmpegCmd));
        resultEvent.put("suffix", FileUtility.getSuffix(videoPath));
        resultEvent.send();

        return result;
    }

    /**
     * convert video to Gif using FFmpeg cmd
     */
    public final ConvertResult convertWithCmd(Context context, String videoPath, String gifPath, int start, int time) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // FFmpeg writes the GIF straight to gifPath; the return code becomes the result status.
        int rst = runFfmpeg(videoPath, gifPath, start, time, "gif");
        logResult(rst, "");
        return createResult(rst, SystemClock.elapsedRealtime() - elapsedRealtime);
    }

    /**
     * @param output output file format, like image2,png_pipe,gif, and so on
     * @return cmd return code
     */
    public final int runFfmpeg(String videoPath, String gifPath, int start, int time, String output) {
        // An empty path or a missing source file gives -1 before FFmpeg runs; any exception from
        // the run gives -4.
        if (FileUtility.isEmpty(videoPath) || FileUtility.isEmpty(gifPath)) return -1;
        File file = new File(videoPath);
        if (!file.exists()) return -1;
        FileUtility.prepareFile(gifPath);

        //setting gif frame rate
        if (outHeight >= 1080) {
            frameRate = 6;
        } else if (outHeight >= 720) {
            frameRate = 8;
        } else {
            frameRate = 10;
        }

        int resultWidth = outWidth;
        // Widths above 320 are scaled to 320 at 0 or 180 degrees and to 160 otherwise; e.g. 640 at
        // 90 degrees becomes 160, while 300 stays 300.
        if (outWidth > 320) {
            resultWidth = rotateDegree == 0 || rotateDegree == 180 ? 320 : 160;
        }
        // -ss and -t take whole seconds from start and time, and scale=W:-1 keeps the aspect
        // ratio.
        String[] commands = {"ffmpeg", "-ss", String.valueOf(start), "-i", videoPath, "-t", String.valueOf(time), "-lavfi",
                String.format(Locale.getDefault(), "fps=%d,scale=%d:-1", frameRate, resultWidth),
                "-f", output, gifPath};
        try {
            return MediaServices.runFfmpeg(sourceEnv, commands, file.length());
        } catch (Exception e) {
            return -4;
        }
    }

    /**
     * Whether using FFmpeg cmd: always when forced, otherwise when the video height is above 1080
     * on API levels above 23, or above 720 on API level 23 and lower.
     */
    public final boolean shouldUseCmd() {
        // For example, an outHeight of 1080 uses the command on API 23 but not on API 28.
        return useFfmpegCmd ||
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && outHeight > 1080) || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && outHeight > 720);
    }
}
