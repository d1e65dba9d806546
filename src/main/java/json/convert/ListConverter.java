/*
 * Builds an ArrayList from JSON: a collection is bound element by element with the target type,
 * and any other value becomes a one-element list.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListConverter implements TypeConverter {
    /** {@inheritDoc} */
    @Override
    public Object convert(JsonBinder converter, Object from, Type jatypeToConstruct, Class rawClassToConstruct) {
        Object returnMe;

        if (from instanceof Collection)
            returnMe = converter.bindIntoCollection((Collection<Object>) from, new ArrayList<Object>(), jatypeToConstruct);
        else {
            // A lone value is bound without the target type.
            returnMe = new ArrayList<Object>();
            ((List<Object>) returnMe).add(converter.bind(from));
        }


        return returnMe;
    }
}
