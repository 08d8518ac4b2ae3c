/*
 * ConvertResult carrying a result code, a message and the elapsed conversion milliseconds.
 */
package app.media.transcode;

import obraria.ConvertResult;

public class DetachResult extends ConvertResult {

    public DetachResult(int code, String msg, long conversionMs) {
        super(code, msg, conversionMs);
    }
}
