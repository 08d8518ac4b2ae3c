package com.elvino.transfer.feature.activation.publish.entity;

/** The sign-in answer: the device id data, the country of the device's IP and a reinstall flag. */
public class SigninEntity extends DidEntity {
    public String ipcountry;
    public int reinstall;

    public String getIpcountry() {
        return ipcountry;
    }

    public int getReinstall() {
        return reinstall;
    }
}
