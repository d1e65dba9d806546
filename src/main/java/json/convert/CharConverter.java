/*
 * Converts a value to the first character of its string, so 42 gives '4'; an empty string gives
 * '\0' for primitive char and null for Character.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;

public class CharConverter implements TypeConverter {
    /** {@inheritDoc} */
    @Override
    public Object convert(JsonBinder converter, Object fromObject, Type jatypeToConstruct, Class rawClassToConstruct) {
        String str = fromObject.toString();
        if (str.length() == 0) {
            return rawClassToConstruct == char.class ? Character.valueOf('\0') : null;
        }
        return str.charAt(0);
    }
}
