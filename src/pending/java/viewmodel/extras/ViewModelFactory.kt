/*
 * Creates a view model by finding the initializer registered for the requested class and calling
 * it with the given extras.
 */
package viewmodel.extras

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(vararg initializers: Initializer<*>) : ViewModelProvider.Factory {

    private val initializers: Array<out Initializer<*>> = initializers

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: ViewModel? = null
        // Every initializer is scanned with no early exit, so when a class is registered twice the
        // last match wins; if nothing matches, requireNotNull throws IllegalArgumentException.
        initializers.forEach {
            if (it.clazz == modelClass) {
                val instance = it.initializer(extras)
                viewModel = instance as? ViewModel
            }
        }
        requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        }
        return viewModel as T
    }
}
