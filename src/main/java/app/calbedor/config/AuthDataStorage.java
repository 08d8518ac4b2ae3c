package app.calbedor.config;

import android.content.Context;

import app.platform.AuthDataStorageProvider;

public class AuthDataStorage implements AuthDataStorageProvider {
    public final Callback listener;

    public AuthDataStorage(Context context, Callback listener) {
        this.listener = listener;
    }

    public interface Callback {
    }
}
