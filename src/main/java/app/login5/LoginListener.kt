/*
 * Callback pair for a user logging in and logging out.
 */
package app.login5

interface LoginListener {

    fun onLogin()

    fun onLoginOut()
}
