// Stand-in for the Transsion JSON binding library (com.transsion.json, vendor, not served): turns one parsed JSON value into a value of the wanted type.
package com.transsion.json;

import java.lang.reflect.Type;

public interface TypeConverter {
    Object convert(JsonBinder binder, Object from, Type type, Class rawClass);
}
