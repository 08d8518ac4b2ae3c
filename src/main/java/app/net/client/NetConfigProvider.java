/*
 * Supplies a level chosen from 19 fixed constants, accepts an AppNetConfig and exposes a string
 * parameter map.
 */
package app.net.client;

import com.elvino.transfer.feature.network.publish.config.AppNetConfig;

import java.util.Map;

public interface NetConfigProvider {

    Level2 getLevel();
    void setConfig(AppNetConfig config);
    Map<String,String> getParams();

    enum Level2 {
        S1,
        S2,
        S3,
        S4,
        S5,
        S6,
        S7,
        S8,
        S9,
        S10,

        L1,
        L2,
        L3,
        L4,
        L5,
        L6,
        L7,
        L8,
        L9
    }
}
