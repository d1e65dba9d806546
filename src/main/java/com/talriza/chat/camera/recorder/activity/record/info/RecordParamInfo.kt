/*
 * Serializable value type holding one integer recordType, with data-class equality and copy.
 */
package com.talriza.chat.camera.recorder.activity.record.info

import java.io.Serializable

data class RecordParamInfo(val recordType : Int) : Serializable {
}
