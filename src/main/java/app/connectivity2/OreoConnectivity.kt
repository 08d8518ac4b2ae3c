package app.connectivity2

/**
 * Preserves the existing hotspot helper path while extending Marshmallow rules.
 */
open class OreoConnectivity : MarshmallowConnectivity() {

  /**
   * The same helper call as the base. ConnectivityHelper still only forwards it while a hotspot is
   * on.
   */
  override fun setHotspotEnabled(enabled: Boolean) {
    hotspotHelper.cancelHotspot(enabled)
  }
}
