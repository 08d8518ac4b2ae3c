package app.calbedor.config;

import android.content.Context;

import app.platform.AuthDataStorageProvider;

public class AuthDataStorage implements AuthDataStorageProvider {
    public final Callback listener;
    /** The stored host code that mDNS records carry (hashed); null while none is stored. */
    public String code;

    public AuthDataStorage(Context context, Callback listener) {
        this.listener = listener;
    }

    public interface Callback {
    }
}
