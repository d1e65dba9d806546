/*
 * Returns the input unchanged, whatever target type is requested, for values that need no
 * conversion.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;

public class IdentityConverter implements TypeConverter {
    /** {@inheritDoc} */
    @Override
    public Object convert(JsonBinder converter, Object from, Type jatypeToConstruct, Class rawClassToConstruct) {
        return from;
    }
}
