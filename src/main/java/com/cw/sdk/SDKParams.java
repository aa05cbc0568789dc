/*
 * Wraps a string-to-string map of SDK settings and parses typed values from it on demand. Values
 * are stored only as strings. Each typed getter goes through getString and returns null for a
 * missing key, except getInt, which returns 0.
 */
package com.cw.sdk;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A collection of CW SDK parameters.
 */
public class SDKParams {
    public SDKParams(){

    }

    /**
     * Copies every entry, so later changes to the caller's map do not reach this object; a null
     * map gives an empty set.
     */
    public SDKParams(Map<String,String> info){
        this();
        if (info != null) {
            for (String key : info.keySet()) {
                put(key, info.get(key));
            }
        }
    }

    /**
     * The field initializer runs inside the no-argument constructor, which this() calls first, so
     * configs already exists when the loop above calls put.
     */
    private Map<String, String> configs = new HashMap<>();

    public boolean contains(String key){
        return configs.containsKey(key);
    }

    public void put(String key, String value){
        configs.put(key, value);
    }

    public String getString(String key) {
        // A key stored with a null value also returns null, the same as a missing key.
        if (configs.containsKey(key)){
            return configs.get(key);
        }else{
            return null;
        }
    }

    public int getInt(String key) {
        String value = getString(key);
        // A missing key gives 0, the same as "0", and text that is not a number throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public Float getFloat(String key) {
        String value = getString(key);
        return value == null ? null : Float.parseFloat(value);
    }

    public Double getDouble(String key) {
        String value = getString(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.parseLong(value);
    }

    public Boolean getBoolean(String key) {
        String value = getString(key);
        // parseBoolean gives true only for "true" in any letter case; any other text gives false.
        return value == null ? null : Boolean.parseBoolean(value);
    }

    public Short getShort(String key) {
        String value = getString(key);
        return value == null ? null : Short.parseShort(value);
    }

    public Byte getByte(String key) {
        String value = getString(key);
        return value == null ? null : Byte.parseByte(value);
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Writes one key=value line per entry, in HashMap order, which is not sorted.
        for (String key : configs.keySet()) {
            sb.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return sb.toString();
    }

}
