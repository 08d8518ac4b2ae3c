/*
 * Supplies the app context from CommonEnv to the AppContextProvider contract, and always reports
 * no DataCrypto session.
 */
package app.apk

import android.content.Context
import app.common.CommonEnv
import app.session.contract.AppContextProvider
import app.session.contract.DataCrypto

class AppEnvironment : AppContextProvider {
    override fun getSession(): DataCrypto? {
            return null
        }

    override fun getContext(): Context = CommonEnv.getContext()

}
