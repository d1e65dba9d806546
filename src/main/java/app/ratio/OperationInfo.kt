/*
 * Pairs an OperationType with an optional ObjectInfo value.
 */
package app.ratio

import com.talriza.chat.camera.recorder.bean.OperationType
import common.objectinfo.ObjectInfo

data class OperationInfo(val type: OperationType, val any: ObjectInfo?)
