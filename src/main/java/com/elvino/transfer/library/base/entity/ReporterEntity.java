package com.elvino.transfer.library.base.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计参数实体
 */
public class ReporterEntity implements Serializable {
    /**
     * 操作代码
     */
    public String mEventCode;
    /**
     * 操作参数
     */
    public HashMap<String, String> mParams;

    public ReporterEntity() {
        mParams = new HashMap<>();
    }

    public ReporterEntity(String actionCode) {
        this.mEventCode = actionCode;
        mParams = new HashMap<>();
    }

    /**
     * params is kept as passed and may be null. put and putAll then create a map on first use.
     */
    public ReporterEntity(String actionCode, HashMap<String, String> params) {
        this.mEventCode = actionCode;
        this.mParams = params;
    }

    public String getActionCode() {
        return mEventCode;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * Returns the previous value for key, or null.
     */
    public String put(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        return mParams.put(key, value);
    }

    public void putAll(HashMap<String, String> param) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.putAll(param);
    }

    public void setEventCode(String actionCode) {
        this.mEventCode = actionCode;
    }

    /**
     * Flattens the map as key, value, key, value, following HashMap iteration order. Two entries
     * give an array of length 4. A null map gives an empty array.
     */
    public String[] toArray() {
        if (mParams != null) {
            String[] array = new String[mParams.size() * 2];
            int index = 0;
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                array[index] = entry.getKey();
                array[index + 1] = entry.getValue();
                index += 2;
            }
            return array;
        } else {
            return new String[0];
        }
    }

    @Override
    public String toString() {
        return "ReporterEntity{" +
                "mEventCode='" + mEventCode + '\'' +
                ", mParams=" + mParams +
                '}';
    }
}
