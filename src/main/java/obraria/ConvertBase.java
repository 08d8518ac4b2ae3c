package obraria;

import android.content.Context;

import app.activation.state.Logger2;

/**
 * A conversion of a video segment; keeps its last error message and turns FFmpeg's exit codes into
 * results.
 */
public abstract class ConvertBase {
    public String errorMsg = "";

    public abstract ConvertResult convertGif(Context context, String videoPath, String gifPath, int start, int time, int width, int height, int rotate);

    /** Exit code 0 is success (status 1); exit code 1 becomes status -1; any other code is kept as the status. */
    public ConvertResult createResult(int code, long costTime) {
        return code == 0 ? new ConvertResult(1, "success", costTime) : new ConvertResult(code == 1 ? -1 : code, errorMsg, costTime);
    }

    /** Logs the outcome of a step; a failure becomes the error message. */
    public void logResult(int code, String step) {
        if (code == 0) {
            Logger2.info("FFmpegConvertGif", step + " success");
        } else {
            errorMsg = step + " fail, errCode=" + code;
            Logger2.error("FFmpegConvertGif", errorMsg);
        }
    }
}
