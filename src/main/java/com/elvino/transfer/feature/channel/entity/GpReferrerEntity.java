package com.elvino.transfer.feature.channel.entity;

/** One answer of the Play install-referrer service. */
public class GpReferrerEntity {
    public final int responseCode;
    public final String referrer;
    public final long clickTime;
    public final long installTime;

    public GpReferrerEntity(int responseCode, String referrer, long clickTime, long installTime) {
        this.responseCode = responseCode;
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
    }
}
