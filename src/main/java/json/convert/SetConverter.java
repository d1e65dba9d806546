/*
 * Builds a HashSet from JSON: a collection is bound element by element with the target type, and
 * the set merges duplicates.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;

public class SetConverter implements TypeConverter {
    /** {@inheritDoc} */
    @Override
    public Object convert(JsonBinder converter, Object from, Type jatypeToConstruct, Class rawClassToConstruct) {
        if (from instanceof Collection)
            return converter.bindIntoCollection((Collection<Object>) from, new HashSet<Object>(), jatypeToConstruct);
        else {
            // A lone value becomes a one-element set, bound without the target type.
            HashSet<Object> retval = new HashSet<Object>();
            retval.add(converter.bind(from));
            return retval;
        }
    }
}
