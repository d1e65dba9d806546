/*
 * Implements IFunction using only its default methods, which do nothing.
 */
package com.galviza.effect.dynamicso

class DynamicSoHttpImpl : IFunction {

}
