package com.transsion.guidemanager

/**
 * @FileName GuideDispatch.kt
 *
 */
class GuideDispatch {
    /**
     * Volatile so a flag change on one thread is seen by readers on other threads without locking.
     */
    @Volatile
    private var isActive = false

    /**
     * One process-wide instance, created on first access under a lock so concurrent callers share
     * it.
     */
    companion object {
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GuideDispatch() }

        @JvmStatic
        fun getInstance(): GuideDispatch = INSTANCE

        @JvmStatic
        fun getLazyInstance(): GuideDispatch = INSTANCE
    }

    fun activate(){
        isActive = true
    }

    fun isActive():Boolean{
        return isActive
    }

    fun deactivate(){
        isActive = false
    }

    /** The current guide is done, so the next one may show. */
    fun dispatchNext() {
        deactivate()
    }
}
