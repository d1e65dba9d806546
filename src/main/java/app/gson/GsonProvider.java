/*
 * Builds Gson with the package's lenient adapters registered for String, boolean, int, long,
 * float, double and BigDecimal, and hands out one shared instance created on first use.
 */
package app.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;

import java.math.BigDecimal;

public final class GsonProvider {
    /**
     * Holds the instance built by getGson; it stays null until the first call.
     */
    private static Gson cachedGson;

    /**
     * Synchronized so that concurrent first calls still create and store only one instance, which
     * later calls return unchanged.
     */
    public static synchronized Gson getGson() {
        if (cachedGson == null) {
            cachedGson = createGson().create();
        }
        return cachedGson;
    }

    /**
     * Returns a new builder on each call, so a caller can add further settings without changing
     * the shared instance; the primitive and boxed types share one adapter.
     */
    public static GsonBuilder createGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleAdapter()))
                .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalAdapter()));
    }
}
