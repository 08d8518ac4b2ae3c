/*
 * Runs one-time player setup: makes sure prefs is assigned, then, if ApolloChecker reports Apollo
 * present, configures it by reflection to load native libraries from the app's library path.
 */
package app.player.model

import android.content.Context
import app.common.util.prefs
import app.media.player.apollo.ApolloChecker

object ApolloInitializer {
    private var initialized = false

    fun initLibrary(context: Context) {
        if (initialized) {
            return
        }
        // Set before any work, so a later call returns early even if the reflective setup failed.
        initialized = true
        val appContext = context.applicationContext
        if (prefs == null) {
            prefs = appContext.applicationContext.getSharedPreferences("QuantumPlayer", 0)
        }
        if (ApolloChecker.isApolloAvailable()) {
            val libContext = context.applicationContext
            // The Apollo player library is optional, so it is configured via reflection
            try {
                val apolloClass = Class.forName("com.UCMobile.Apollo.Apollo")
                val boolMethod = apolloClass.getMethod("setLoadLibraryFromAppLibPath", Boolean::class.javaPrimitiveType)
                // Static methods, so invoke takes null as receiver; any failure is printed and
                // ignored.
                boolMethod.invoke(null, true)
                val methodRef = apolloClass.getMethod("updateAppLibPath", Context::class.java)
                methodRef.invoke(null, libContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
