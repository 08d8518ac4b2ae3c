/*
 * Callback that AppNetConfig carries for reporting a message, a throwable, or a throwable with
 * optional extra text.
 */
package com.elvino.transfer.feature.network.publish.config;

import androidx.annotation.Nullable;

public interface CrashReporter {

    void report(String errMsg);

    void report(Throwable throwable);

    void report(Throwable throwable, @Nullable String extra);
}
