/*
 * Binds a JSON list into a Java array, using the component type of the target class or, failing
 * that, a class resolved from the current binding path.
 */
package json.convert;

import com.transsion.json.JsonBindException;
import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.List;

public class ArrayConverter implements TypeConverter {
    @Override
    public Object convert(JsonBinder converter, Object from, Type t, Class clas) {
        List<Object> c = (List<Object>) from;
        // The "values" segment lets resolveClass and error messages address the elements; the
        // finally block pops it even when binding throws, so the path stays balanced.
        converter.getCurrentPath().push("values");
        try {
            //
            //  get our array type
            //
            Class arrayComponentType;
            if (clas.getComponentType() != null)
                arrayComponentType = clas.getComponentType();
            else
                arrayComponentType = converter.resolveClass(converter.getCurrentPath());
            if (arrayComponentType == null)
                throw new JsonBindException("Missing concrete class for array.  You might require a use() method.");

            //
            //  create our array
            //
            Object array = Array.newInstance(arrayComponentType, c.size());

            //
            //  populate our array
            //
            for (int i = 0; i < c.size(); i += 1) {
                // Each element is bound to the component type; for a primitive component Array.set
                // unboxes the value, and an empty list yields a zero-length array.
                Object value = converter.bindAs(c.get(i), arrayComponentType);
                Array.set(array, i, value);
            }

            return array;
        } catch (ClassNotFoundException cnf) {
            throw new JsonBindException(String.format("%s: Could not find class %s", converter.getCurrentPath(), cnf.getMessage()), cnf);
        } finally {
            converter.getCurrentPath().pop();
        }

    }
}
