/*
 * A Runnable that saves the presenter's current playlist with Java object serialization. It writes
 * to a file named "videolist" in the app's external cache directory. Nothing is written when the
 * list is null or empty, and failures are printed, not thrown.
 */
package app.player.controller;

import android.content.Context;

import app.common.CommonEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class VideoListSaver implements Runnable {
    public final VideoPlayerPresenter controller;

    public VideoListSaver(final VideoPlayerPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        List videoList = this.controller.playlistState.videoInfos;
        if (videoList != null && !videoList.isEmpty()) {
            ArrayList localList = new ArrayList(videoList);
            Context context = CommonEnv.context;
            File file = new File(context.getExternalCacheDir(), "videolist");
            try {
                FileOutputStream fileOut = new FileOutputStream(file);
                try {
                    ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                    // writeObject needs every element to be Serializable; otherwise the
                    // NotSerializableException, an IOException, is only printed.
                    objectOut.writeObject(localList);
                    fileOut.close();
                    objectOut.close();
                } finally {
                    fileOut.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }
}
