/*
 * Reports a debug build when the generated BuildConfig build type equals "debug".
 */
package app.apk

import com.elvino.share.transfer.BuildConfig

object BuildFlags {


    val isDebugBuild:Boolean
        get() = BuildConfig.BUILD_TYPE == "debug"
}
