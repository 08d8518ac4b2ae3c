/*
 * Runnable that passes the tag text to ToastUtils.showLongToast with the shared AppContext.context
 * when run.
 */
package app.common.util;

import app.common.AppContext;

public final class TagSetTask implements Runnable {
    public final String tag;

    public TagSetTask(String tag) {
        this.tag = tag;
    }

    public void run() {
        ToastUtils.showLongToast(AppContext.context, this.tag);
    }
}
