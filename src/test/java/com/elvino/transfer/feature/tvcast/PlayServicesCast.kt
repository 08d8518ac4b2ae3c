package com.elvino.transfer.feature.tvcast

import android.content.Context
import com.google.android.gms.cast.framework.AppVisibilityListener
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.SessionProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Google Play services' cast module on the test host, which has no Play services (the served
 * cast framework loads its engine from them): CastContext and its SessionManager come up as on a phone with
 * Play services and no Chromecast session, keeping the listeners the app adds. Tests name it in
 * `@Config(shadows = [ShadowCastContext::class, ShadowSessionManager::class], instrumentedPackages = [CAST_FRAMEWORK])`.
 */
const val CAST_FRAMEWORK = "com.google.android.gms.cast.framework"

@Implements(CastContext::class)
class ShadowCastContext {
    private lateinit var context: Context
    private val sessions by lazy { SessionManager(null, context) }
    val stateListeners = ArrayList<CastStateListener>()

    @Implementation
    protected fun __constructor__(context: Context, options: CastOptions?, providers: List<SessionProvider>?) {
        this.context = context
    }

    @Implementation
    protected fun getSessionManager(): SessionManager = sessions

    @Implementation
    protected fun getCastState(): Int = CastState.NO_DEVICES_AVAILABLE

    @Implementation
    protected fun addCastStateListener(listener: CastStateListener) {
        stateListeners.add(listener)
    }

    @Implementation
    protected fun removeCastStateListener(listener: CastStateListener) {
        stateListeners.remove(listener)
    }

    @Implementation
    protected fun addAppVisibilityListener(listener: AppVisibilityListener) {
    }
}

@Implements(SessionManager::class)
class ShadowSessionManager {
    val listeners = ArrayList<SessionManagerListener<*>>()

    @Implementation
    protected fun getCurrentCastSession(): CastSession? = null

    @Implementation
    protected fun <T : Session> addSessionManagerListener(listener: SessionManagerListener<T>, type: Class<T>) {
        listeners.add(listener)
    }

    @Implementation
    protected fun <T : Session> removeSessionManagerListener(listener: SessionManagerListener<T>, type: Class<*>) {
        listeners.remove(listener)
    }
}
