/*
 * Builds the mvcut view models with the hosting FragmentActivity as their constructor argument.
 * The companion create wraps this factory in a ViewModelProvider scoped to that activity, so
 * repeated requests for one class return the same stored instance. Any other class goes to the
 * AndroidViewModelFactory create.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import java.lang.reflect.InvocationTargetException

class MvCutViewModelFactory(private val activity: FragmentActivity) : ViewModelProvider.AndroidViewModelFactory(activity.application) {

    companion object {
        fun create(activity: FragmentActivity): ViewModelProvider =
            ViewModelProvider(activity, MvCutViewModelFactory(activity))

    }

    /**
     * The captured activity, not the extras, feeds the constructors.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        try {
            return when {
                // Branches match the requested class or its subclasses, tested from top to bottom.
                MvCutMainViewModel::class.java.isAssignableFrom(modelClass) -> MvCutMainViewModel(activity) as T
                MvCutPreviewViewModel::class.java.isAssignableFrom(modelClass) -> MvCutPreviewViewModel(activity) as T
                MvCutSourceViewModel::class.java.isAssignableFrom(modelClass) -> MvCutSourceViewModel(activity) as T
                else -> super.create(modelClass)
            }
        } catch (e: NoSuchMethodException) {
            // Each reflection failure from the fallback is rethrown unchecked, naming the
            // requested class.
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
