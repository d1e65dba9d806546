/*
 * Each method wraps one reflection call (finding a class, finding a method or invoking one) so
 * that failure gives null instead of an exception. Every method first returns null if
 * CrashShieldHandler marks this object as crashing. The expected reflection exceptions give null
 * silently, while any other Throwable is passed to CrashShieldHandler.handleThrowable before null
 * is returned. A null result therefore looks the same whether the target is missing or the helper
 * is switched off.
 */
package app.billing.gate

import android.content.Context
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** 反射工具类 */
object ReflectionUtils {
    @JvmStatic
    fun findClass(className: String): Class<*>? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) return null
        // Class.forName with one argument loads through the class loader of ReflectionUtils
        // itself, unlike loadClassFrom, which uses the Context's loader.
        return try { Class.forName(className) } catch (e: ClassNotFoundException) { null } catch (t: Throwable) { CrashShieldHandler.handleThrowable(t, ReflectionUtils::class.java); null }
    }
    @JvmStatic
    fun loadClassFrom(context: Context, className: String): Class<*>? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) return null
        return try { context.classLoader.loadClass(className) } catch (e: ClassNotFoundException) { null } catch (t: Throwable) { CrashShieldHandler.handleThrowable(t, ReflectionUtils::class.java); null }
    }
    @JvmStatic
    fun getDeclaredMethodSafe(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) return null
        // getDeclaredMethod finds methods of any visibility, but only those declared on clazz
        // itself, not inherited ones.
        return try { clazz.getDeclaredMethod(methodName, *args) } catch (e: NoSuchMethodException) { null } catch (t: Throwable) { CrashShieldHandler.handleThrowable(t, ReflectionUtils::class.java); null }
    }
    @JvmStatic
    fun getMethodSafe(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) return null
        // getMethod finds only public methods, including those inherited from superclasses and
        // interfaces.
        return try { clazz.getMethod(methodName, *args) } catch (e: NoSuchMethodException) { null } catch (t: Throwable) { CrashShieldHandler.handleThrowable(t, ReflectionUtils::class.java); null }
    }
    @JvmStatic
    fun invokeSafe(clazz: Class<*>, method: Method, obj: Any?, vararg args: Any?): Any? {
        if (CrashShieldHandler.isObjectCrashing(ReflectionUtils::class.java)) return null
        // A non-null obj is cast to clazz first, so an object of the wrong type throws
        // ClassCastException and is reported through handleThrowable; a null obj stays null, which
        // suits static methods. If the invoked method itself throws, the InvocationTargetException
        // gives null without being reported.
        return try { method.invoke(obj?.let { clazz.cast(it) }, *args) } catch (e: IllegalAccessException) { null } catch (e: InvocationTargetException) { null } catch (t: Throwable) { CrashShieldHandler.handleThrowable(t, ReflectionUtils::class.java); null }
    }
}
