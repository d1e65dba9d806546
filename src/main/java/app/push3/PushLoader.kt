/*
 * Contract for starting a push channel from a string map; it may throw class-loading exceptions.
 */
package app.push3

interface PushLoader {
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    fun load(map: Map<String, String>)
}
