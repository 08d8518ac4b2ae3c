/*
 * Reads channel parameters from a file. It takes the string b.a returns for the file at dir and,
 * when that string is non-empty, passes it to Logger2.parseChannelParams with the open flag and
 * entry list. It returns null for an empty dir or an empty result.
 */
package app.channel.reader;

import android.text.TextUtils;

import app.activation.state.Logger2;
import app.attribution.contract.ParamEntry;
import app.attribution.fetch.ParamsFetcher;

import e.k.a.e.d.l.t.b;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChannelInfoReader implements ParamsFetcher {

    @Override
    public Map<String, String> fetchParams(String dir, boolean isNewOpen, List<ParamEntry> list) {
        // A null or empty dir returns null, so callers must handle a null map.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String v2tag = "";
        if (!TextUtils.isEmpty(dir)) {
            v2tag= b.a(new File(dir));
        }
        if (!TextUtils.isEmpty(v2tag)) {
            return Logger2.parseChannelParams(v2tag, isNewOpen, list);
        }
        return null;
    }
}
