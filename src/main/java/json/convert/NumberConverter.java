/*
 * Turns a JsonNumber into a Long when isLong() holds and into a Double otherwise, ignoring the
 * requested type.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.JsonNumber;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;

public class NumberConverter implements TypeConverter {

    @Override
    public Object convert(JsonBinder factory, Object fromObj, Type type, Class rawClazz) {
        JsonNumber n = (JsonNumber) fromObj;
        return n.isLong() ? n.longValue() : n.doubleValue();
    }
}
