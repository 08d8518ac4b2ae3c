package app.media.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.elvino.transfer.library.player.MediaPlayerCore;

import java.io.File;
import java.io.FileOutputStream;

import app.activation.state.Logger2;

/**
 * Takes one frame of the playing video (the presenter's screenshot) and writes it as a PNG file
 * under the app's Pictures folder.
 */
public class FrameCapture {
    public File lastFile;

    /** What to capture: the view that renders the video, and where the file goes. */
    public static class Config {
        public final View renderView;
        public final Context context;
        public final boolean saveToFile;

        public Config(View renderView, Context context, boolean saveToFile) {
            this.renderView = renderView;
            this.context = context;
            this.saveToFile = saveToFile;
        }
    }

    /** The frame of the render view: the core's decoded frame, else what the view draws. */
    public Bitmap grab(Config config) {
        View view = config.renderView;
        if (view == null) {
            return null;
        }
        if (view instanceof MediaPlayerCore) {
            Bitmap frame = ((MediaPlayerCore) view).getCurrentFrame();
            if (frame != null) {
                return frame;
            }
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Captures the frame and, when the config asks for it, saves it as name.png. */
    public Bitmap capture(String name, Config config) {
        Bitmap bitmap = grab(config);
        if (bitmap == null || !config.saveToFile || config.context == null) {
            return bitmap;
        }
        File dir = config.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = config.context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            lastFile = file;
        } catch (Exception e) {
            Logger2.error("QT_FrameCapture", "capture error=" + e);
        }
        return bitmap;
    }
}
