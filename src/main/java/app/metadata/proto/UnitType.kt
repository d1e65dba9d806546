package app.metadata.proto

/**
 * Represents the Unit type.
 */
object UnitType {
    /**
     * Prints the same text as kotlin.Unit's own toString.
     */
    override fun toString(): String = "kotlin.Unit"
}
