/*
 * Converts a JSON number to a Byte by narrowing, so 300 becomes 44; any other input raises the
 * binder's conversion error.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;

public class ByteConverter implements TypeConverter {
    /** {@inheritDoc} */
    @Override
    public Object convert(JsonBinder converter, Object from, Type jatypeToConstruct, Class rawClassToConstruct) {
        if (from instanceof Number)
            return ((Number) from).byteValue();

        throw converter.conversionError(from, Byte.class);
    }
}
