/*
 * Enumerates the two output kinds a renderer can target.
 */
package com.snail.sdk.player.bean

/**
 * @Description: 输出
 */
enum class RenderType {

    SUFRACE,
    TEXTURE
}
