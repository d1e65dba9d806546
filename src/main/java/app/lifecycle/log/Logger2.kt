/*
 * Destination for formatted state messages and for exceptions raised while formatting them.
 */
package app.lifecycle.log

interface Logger2 {

    fun logException(e: Exception)

    fun log(msg: String)

}
