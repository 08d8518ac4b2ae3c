package app.apk

import android.content.Context
import app.env.CommonEnv
import app.session.contract.AppContextProvider
import app.session.contract.DataCrypto

class AppEnvironment : AppContextProvider {
    /**
     * Always null, so this provider never supplies a DataCrypto.
     */
    override val session: DataCrypto?
        get() {
            return null
        }

    override val context: Context get() = CommonEnv.getContext()

}
