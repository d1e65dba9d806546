/*
 * Collects class-to-initializer pairs and turns them into a ViewModelFactory; addInitializer calls
 * must come before build, because build copies the current list into the factory's array.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {

    private val initializers = mutableListOf<Initializer<*>>()

    fun build(): ViewModelProvider.Factory =
        initializers.toTypedArray().let { ViewModelFactory(*it) }

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(
            Initializer(
                clazz.java,
                initializer
            )
        )
    }
}
