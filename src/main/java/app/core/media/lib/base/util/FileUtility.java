package app.core.media.lib.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import app.activation.state.Logger2;

public class FileUtility {

    /** Closes the soft keyboard that the view holds. */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    /** The extension of a path, lower case, without the dot. */
    public static String getSuffix(String path) {
        return Logger2.extensionOf(path);
    }

    /** Leaves the folder at path in place and empty. */
    public static void cleanDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanDir(file.getPath());
                }
                file.delete();
            }
        }
        dir.mkdirs();
    }

    /** Makes the folder of the file at path and removes an old file there. */
    public static void prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.delete();
    }
}
