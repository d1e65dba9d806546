/*
 * Mutable integer origin code plus optional path id; the one-argument constructor leaves pathId
 * null.
 */
package log.source

class LogSource(var comeFrom:Int, var pathId:String?) {
    constructor(comeFrom:Int) : this(comeFrom, null as String?)


}
