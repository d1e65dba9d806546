/*
 * Implements IDynamicSo with only its defaults: no-op calls and fixed answers.
 */
package com.galviza.effect.dynamicso

class DynamicSoImpl : IDynamicSo {
}
