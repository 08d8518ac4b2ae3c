/*
 * Result callback that writes a non-empty message into the file at dir through b.a. An empty
 * message or dir does nothing, and either exception from the write is printed, not rethrown.
 */
package app.channel.writer;

import android.text.TextUtils;

import callback.ResultCallback;

import e.k.a.e.d.l.t.b;
import e.m.a.a.d;

import java.io.File;
import java.io.IOException;

public class ChannelInfoWriter implements ResultCallback{

    @Override
    public void onResult(String dir, String message) {
        // Checked before dir, so an empty message never reaches the file write.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        try {
            b.a(new File(dir), message);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (d e) {
            e.printStackTrace();
        }
    }
}
