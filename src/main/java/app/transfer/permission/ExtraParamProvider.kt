/*
 * Supplies public parameters to a network config. The extra-parameter map starts empty, keeps
 * insertion order and is handed out directly, so callers can change it in place.
 */
package app.transfer.permission

import android.content.Context
import com.elvino.transfer.feature.network.publish.config.ParamProvider

class ExtraParamProvider(context: Context) : ParamProvider {
    private val extraPublicParams: MutableMap<String, String> = LinkedHashMap<String, String>()

    override fun getExtraPublicParam(): MutableMap<String, String> {
        return extraPublicParams
    }

    /**
     * Start type, region, locale and the full parameter set are all reported as null.
     */
    override fun getStartType(): String? {
        return null
    }

    override fun getAppRegion(): String? {
        return null
    }


    override fun getAppLocale(): String? {
        return null
    }


    override fun getAllPublicParams(): Map<String?, String?>? {
        return null
    }
}
