/*
 * On first access, computes a pool size of CPU cores plus two.
 */
package app.media.player.apollo

import app.common.util.SystemInfo

internal object StartupInitializer {

    init {
        val initPoolSize = SystemInfo.getCpuCoreCount() + 2
    }
}
