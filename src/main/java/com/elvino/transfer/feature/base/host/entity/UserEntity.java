package com.elvino.transfer.feature.base.host.entity;

/** The signed-in user. */
public class UserEntity {
    public String uid;

    public String getUid() {
        return uid;
    }
}
