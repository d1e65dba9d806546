package app.listener3

/**
 * Both callbacks lack default bodies, so every implementer must handle login and logout.
 */
interface LoginListener {
    /**
     * 退出登录后 的回调
     */
    fun onLogout()

    /**
     * 登录后 的回调
     */
    fun onLogin()
}
