/*
 * Delivers a vtoken with a flag saying whether it came from the network, or else a failure code
 * and message.
 */
package app.jsbridge

interface VtokenCallback {
    fun onFailure(code: Int, msg: String)
    fun onVtoken(vtoken: String, fromNetwork: Boolean)
}
