/*
 * Turns a JSON object, given as a map, into a bean: it builds an instance through the no-argument
 * constructor and has the binder bind the map into it.
 */
package json.convert;

import com.transsion.json.JsonBindException;
import com.transsion.json.JsonBinder;
import com.transsion.json.TypeConverter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Map;

public class BeanConverter implements TypeConverter {
    protected Object createInstance(Class clas) throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
        // getDeclaredConstructor with setAccessible(true) also reaches private and protected
        // no-arg constructors; subclasses can override this method to build instances another way.
        Constructor c = clas.getDeclaredConstructor();
        c.setAccessible(true);

        return c.newInstance();
    }

    @Override
    public Object convert(JsonBinder converter, Object fromObject, Type t, Class tc) {
        // Each reflective failure is rethrown as a JsonBindException prefixed with the current
        // binding path, with a separate message when there is no no-arg constructor.
        try {
            Object into = createInstance(tc);
            return converter.bindIntoObject((Map<Object, Object>) fromObject, into, t);
        } catch (InstantiationException ie) {
            throw new JsonBindException(converter.getCurrentPath() + ":There was an exception trying to instantiate an instance of " + tc.getName(), ie);
        } catch (IllegalAccessException ie) {
            throw new JsonBindException(converter.getCurrentPath() + ":There was an exception trying to instantiate an instance of " + tc.getName(), ie);
        } catch (InvocationTargetException ie) {
            throw new JsonBindException(converter.getCurrentPath() + ":There was an exception trying to instantiate an instance of " + tc.getName(), ie);
        } catch (NoSuchMethodException ie) {
            throw new JsonBindException(converter.getCurrentPath() + ": " + tc.getName() + " lacks a no argument constructor.  com.zero.json will instantiate any protected, private, or public no-arg constructor.", ie);
        }
    }
}
