/*
 * Wraps a MediaRouter for remote-playback routes and passes its events on to registered listeners.
 * mediaRouterCallback forwards each router event to every entry in callbacks, and a route being
 * added, changed or removed also calls onError on each changeListeners entry. release removes the
 * fling provider (only when flingEnabled is true) and the callback from the router. releaseRoute
 * gives selectedRoute to releaseListeners and then clears it.
 */
package com.elvino.transfer.feature.tvcast.manager

import android.content.Context
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.cast.listener.DeviceListener
import app.cast.listener.ErrorListener
import app.cast.model.CastDeviceModel
import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat

class MediaRouterManager(private val context: Context) {

    /**
     * Created lazily, so building this manager does not touch MediaRouter until the router is
     * first used.
     */
    private val router: MediaRouter by lazy { MediaRouter.getInstance(context) }

    fun getMediaRouter(): MediaRouter = router

    fun getMediaRouteSelector(): MediaRouteSelector = routeSelector

    /**
     * Matches only routes that advertise the remote-playback control category.
     */
    private val routeSelector: MediaRouteSelector by lazy {
        MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build()
    }

    val flingProvider: FlingMediaRouteProviderCompat by lazy {
        FlingMediaRouteProviderCompat(context, "amzn.thin.pl")
    }

    /**
     * Callers set this field; releaseRoute passes it to releaseListeners and then sets it to null.
     */
    var selectedRoute: CastDeviceModel? = null

    /**
     * release removes flingProvider only while this is true.
     */
    var flingEnabled = true
    /**
     * Each entry has onError called, with no route argument, whenever a route is added, changed or
     * removed.
     */
    val changeListeners = ArrayList<ErrorListener>()
    val callbacks = ArrayList<MediaRouter.Callback>()

    /**
     * Each override calls super first and then forwards to callbacks in list order.
     */
    val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onProviderAdded(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            super.onProviderAdded(router, provider)
            callbacks.forEach { it.onProviderAdded(router, provider) }
        }

        override fun onProviderChanged(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            super.onProviderChanged(router, provider)
            callbacks.forEach { it.onProviderChanged(router, provider) }
        }

        override fun onProviderRemoved(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            super.onProviderRemoved(router, provider)
            callbacks.forEach { it.onProviderRemoved(router, provider) }
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteAdded(router, route)
            callbacks.forEach { it.onRouteAdded(router, route) }
            // Passing the add on to onRouteChanged means one added route reaches each callback as
            // onRouteAdded and then onRouteChanged, and it also notifies changeListeners.
            onRouteChanged(router, route)
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteChanged(router, route)
            callbacks.forEach { it.onRouteChanged(router, route) }
            changeListeners.forEach { it.onError() }
        }

        override fun onRoutePresentationDisplayChanged(
            router: MediaRouter,
            route: MediaRouter.RouteInfo
        ) {
            super.onRoutePresentationDisplayChanged(router, route)
            callbacks.forEach { it.onRoutePresentationDisplayChanged(router, route) }
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteRemoved(router, route)
            callbacks.forEach { it.onRouteRemoved(router, route) }
            // A removal is handled the same way: each callback gets onRouteRemoved, then
            // onRouteChanged, and changeListeners are notified.
            onRouteChanged(router, route)
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteSelected(router, route)
            callbacks.forEach { it.onRouteSelected(router, route) }
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteUnselected(router, route)
            callbacks.forEach { it.onRouteUnselected(router, route) }
        }

        override fun onRouteVolumeChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteVolumeChanged(router, route)
            callbacks.forEach { it.onRouteVolumeChanged(router, route) }
        }

        // The reason argument is passed unchanged to each callback's three-argument
        // onRouteUnselected.
        override fun onRouteUnselected(
            router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int
        ) {
            super.onRouteUnselected(router, route)
            callbacks.forEach { it.onRouteUnselected(router, route, reason) }
        }
    }


    fun release() {
        if (flingEnabled) {
            router.removeProvider(flingProvider)
        }
        router.removeCallback(mediaRouterCallback)
    }

    /**
     * Listeners receive the route as it stood, which may be null, before the field is cleared.
     */
    fun releaseRoute() {
        releaseListeners.forEach { it.onDeviceAdded(selectedRoute) }
        selectedRoute = null
    }

    val releaseListeners = ArrayList<DeviceListener>()


    /**
     * One shared instance, so callers can sort route lists without building a comparator each
     * time.
     */
    val routeComparator: Comparator<MediaRouter.RouteInfo?> = RouteNameComparator()

    // Orders routes by name, case-insensitively; a route without a name compares as equal
    internal class RouteNameComparator : Comparator<MediaRouter.RouteInfo?> {
        // A missing rhs name is compared as an empty string, so lhs "Den" against a nameless rhs
        // gives a positive result, while a nameless lhs always gives 0. Names "tv" and "TV" give
        // 0.
        override fun compare(lhs: MediaRouter.RouteInfo?, rhs: MediaRouter.RouteInfo?): Int {
            return lhs?.name?.compareTo(
                rhs?.name ?: "", ignoreCase = true
            ) ?: 0
        }
    }

}
