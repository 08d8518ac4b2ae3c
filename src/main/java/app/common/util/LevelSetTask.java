/*
 * Runnable that passes level to ToastUtils.showLongToastResource with the shared
 * AppContext.context when run.
 */
package app.common.util;

import app.common.AppContext;

public final class LevelSetTask implements Runnable {
    public final int level;

    public LevelSetTask(int level) {
        this.level = level;
    }

    public void run() {
        ToastUtils.showLongToastResource(AppContext.context, this.level);
    }
}
