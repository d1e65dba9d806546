/*
 * Holds Gson Type objects for the generic BaseBean<Object> and for GatwayBean, so callers can hand
 * Gson the full generic type when parsing responses.
 */
package app.vuid2;

import com.cloud.tmc.vuid.data.BaseBean;
import com.cloud.tmc.vuid.data.GatwayBean;

import java.lang.reflect.Type;

public final class TypeConstants {

    public static final Type BASE_RESPONSE_TYPE = new com.google.gson.reflect.TypeToken<BaseBean<Object>>() {}.getType();

    public static final Type GATEWAY_RESPONSE_TYPE = new com.google.gson.reflect.TypeToken<GatwayBean>() {}.getType();

}
