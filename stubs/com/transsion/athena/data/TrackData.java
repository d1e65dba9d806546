// Stand-in for the Transsion Athena analytics SDK (vendor, not served): the key/value payload of one event.
package com.transsion.athena.data;

import android.os.Bundle;

public class TrackData {
    private final Bundle values = new Bundle();

    public TrackData add(String key, String value) {
        values.putString(key, value);
        return this;
    }

    public TrackData add(String key, int value) {
        values.putInt(key, value);
        return this;
    }

    public TrackData add(String key, long value) {
        values.putLong(key, value);
        return this;
    }

    public Bundle getValues() {
        return values;
    }
}
