/*
 * Supplies default reflection objects. Function and property references are returned as given,
 * since each already is the requested type. Class and package lookups wrap the Class in a new
 * reference object on each call.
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

public class ReflectionFactory {
    public KFunction function(FunctionReference fun) {
        return fun;
    }

    public KClass b(Class jClass) {
        return new ClassReference(jClass);
    }

    public KDeclarationContainer c(Class jClass, String moduleName) {
        return new PackageReference(jClass, moduleName);
    }

    public KMutableProperty0 mutableProperty0(MutablePropertyReference0 property) {
        return property;
    }

    public KMutableProperty1 mutableProperty1(MutablePropertyReference1 property) {
        return property;
    }

    public KMutableProperty2 mutableProperty2(MutablePropertyReference2 property) {
        return property;
    }

    public KProperty0 property0(PropertyReference0 property) {
        return property;
    }

    public KProperty1 property1(PropertyReference1 property) {
        return property;
    }

    public KProperty2 property2(PropertyReference2 property) {
        return property;
    }

    public String j(FunctionBase fun) {
        // Uses the first generic interface declared by the object's own class and strips the
        // 21-character kotlin.jvm.functions. prefix, so
        // kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> becomes
        // Function1<java.lang.String, kotlin.Unit>. A class declaring no interfaces makes index 0
        // throw.
        String r = fun.getClass().getGenericInterfaces()[0].toString();
        if (r.startsWith("kotlin.jvm.functions.")) {
            return r.substring(21);
        }
        return r;
    }

    public String renderLambdaToString(Lambda lambda) {
        return j(lambda);
    }
}
