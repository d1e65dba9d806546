/*
 * Declares a single stateless object with no members or behaviour.
 */
package app.metadata.proto

object EmptyPlaceholder
