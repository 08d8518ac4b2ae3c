package com.elvino.transfer.feature.activation.publish.entity;

/** The device id the activation server hands out, with its A/B slot and times. */
public class DidEntity {
    public String did;
    public long genTime;
    public String abslot;
    public long installTime;

    public DidEntity() {
    }

    public DidEntity(String did, long genTime, String abslot, long installTime) {
        this.did = did;
        this.genTime = genTime;
        this.abslot = abslot;
        this.installTime = installTime;
    }

    public String getDid() {
        return did;
    }

    public long getGenTime() {
        return genTime;
    }

    public String getAbslot() {
        return abslot;
    }

    public long getInstallTime() {
        return installTime;
    }
}
