/*
 * Runnable that, when run, passes level to ToastUtils.showShortToastResource with the shared
 * AppContext.context.
 */
package app.common.util;

import app.common.AppContext;

public final class LevelResetTask implements Runnable {
    public final int level;

    public LevelResetTask(int level) {
        this.level = level;
    }

    public void run() {
        ToastUtils.showShortToastResource(AppContext.context, this.level);
    }
}
