/*
 * Covariant marker interface over result type R, declaring no members.
 */
package app.metadata.proto

interface Computation<out R>
