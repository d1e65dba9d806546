/*
 * Binds a JSON object into a new HashMap, passing the key and value types from a parameterized
 * target type to bindIntoMap.
 */
package json.convert;

import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MapConverter implements TypeConverter {

    @Override
    public Object convert(JsonBinder convert, Object fromObject, Type type, Class rawClassToConstruct) {
        if (type != null && type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type keyType = pt.getActualTypeArguments()[0];
            Type valueType = pt.getActualTypeArguments()[1];

            // Object type arguments are passed as null, the same as a raw Map target, so
            // Map<Object, Object> and Map bind alike.
            if (keyType == Object.class)
                keyType = null;

            if (valueType == Object.class)
                valueType = null;

            return convert.bindIntoMap((Map<Object, Object>) fromObject, createMap(), keyType, valueType);
        }

        return convert.bindIntoMap((Map<Object, Object>) fromObject, createMap(), null, null);
    }

    /**
     * Protected so that a subclass can supply a HashMap subtype instead.
     */
    protected HashMap<Object, Object> createMap() {
        return new HashMap<>();
    }

}
