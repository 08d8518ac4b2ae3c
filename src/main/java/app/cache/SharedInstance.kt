/*
 * Holds one process-wide SharedInstance, created lazily under double-checked locking, whose
 * mutable delegate lets separate callers share one GattServerHelper reference.
 */
package app.cache

import app.ble.transfer.GattServerHelper

class SharedInstance {
    var delegate: GattServerHelper? = null
    companion object {
        @Volatile
        private var INSTANCE: SharedInstance? = null

        fun get(): SharedInstance {
            return INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: SharedInstance().also {
                        INSTANCE = it
                    }
            }
        }
    }


}
