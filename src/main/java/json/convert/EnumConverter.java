/*
 * Converts a string to the enum constant of exactly that name; t must be the enum Class, an
 * unknown name throws IllegalArgumentException, and a non-string input throws JsonBindException.
 */
package json.convert;

import com.transsion.json.JsonBindException;
import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;

public class EnumConverter implements TypeConverter {
    @Override
    public Object convert(JsonBinder converter, Object from, Type t, Class clas) {
        if (from instanceof String) {
            return Enum.valueOf((Class) t, from.toString());
        }
        throw new JsonBindException(
                String.format("%s:  Don't know how to convert %s to enumerated constant of %s", converter.getCurrentPath(), from, t));
    }
}
