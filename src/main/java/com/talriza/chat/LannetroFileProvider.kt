/*
 * An app-specific FileProvider subclass that adds no behavior.
 */
package com.talriza.chat

import androidx.core.content.FileProvider

class LannetroFileProvider : FileProvider()
