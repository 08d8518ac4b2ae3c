package com.elvino.transfer.feature.channel_dsp.entity;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The attribution the server returns for an advertising id: its fields as strings (DspParser reads
 * "cha" and "sub"). toString gives them back as a JSON object, the referrer DspParser parses.
 */
public class DspAttributionEntity extends HashMap<String, String> {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
