/*
 * Supplies an Android Context and a DataCrypto through getSession.
 */
package app.session.contract;

import android.content.Context;

public interface AppContextProvider {
    DataCrypto getSession();

    Context getContext();
}
