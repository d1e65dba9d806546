/*
 * Gives static access to one ReflectionFactory chosen when the class loads, and forwards each call
 * to it unchanged. Loading first tries to create a ReflectionFactoryImpl by reflection. If that
 * throws one of the three caught exceptions, the plain ReflectionFactory is used instead, and any
 * other throwable escapes static initialization.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty0;
import kotlin.reflect.KProperty1;
import kotlin.reflect.KProperty2;
import kotlin.reflect.jvm.internal.ReflectionFactoryImpl;

public class Reflection {
    /**
     * Set once in the static block; every method below delegates to it.
     */
    private static final ReflectionFactory a;
    /**
     * Set to an empty array in both branches.
     */
    private static final KClass[] b;

    static {

        ReflectionFactory factory = null;

        try {
            // newInstance needs an accessible no-argument constructor. A result that is not a
            // ReflectionFactory fails the cast and falls back.
            factory = (ReflectionFactory) ReflectionFactoryImpl.class.newInstance();

        } catch (ClassCastException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        if (factory != null) {
            a = factory;
            b = new KClass[0];
        } else {
            a = new ReflectionFactory();
            b = new KClass[0];
        }
    }

    public static KFunction function(FunctionReference fun) {
        return a.function(fun);
    }

    public static KClass b(Class jClass) {
        return a.b(jClass);
    }

    public static KDeclarationContainer c(Class jClass) {
        // Same lookup as d, but with an empty module name.
        return a.c(jClass, "");
    }

    public static KDeclarationContainer d(Class jClass, String moduleName) {
        return a.c(jClass, moduleName);
    }

    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 property) {
        return a.mutableProperty0(property);
    }

    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 property) {
        return a.mutableProperty1(property);
    }

    public static KMutableProperty2 mutableProperty2(MutablePropertyReference2 property) {
        return a.mutableProperty2(property);
    }

    public static KProperty0 property0(PropertyReference0 property) {
        return a.property0(property);
    }

    public static KProperty1 property1(PropertyReference1 property) {
        return a.property1(property);
    }

    public static KProperty2 property2(PropertyReference2 property) {
        return a.property2(property);
    }

    public static String k(FunctionBase fun) {
        // Forwards to the factory's j, which renders a function object's type as text.
        return a.j(fun);
    }

    public static String renderLambdaToString(Lambda lambda) {
        return a.renderLambdaToString(lambda);
    }
}
