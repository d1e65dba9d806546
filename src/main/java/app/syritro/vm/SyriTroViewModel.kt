/*
 * Holds screen state in eight public MutableLiveData fields with no logic of its own. Each field
 * starts without a value, so observers receive nothing until one is set or posted.
 */
package app.syritro.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tn.module.syritro.bean.CoinInfo
import com.tn.module.syritro.bean.ReportResponse

class SyriTroViewModel: ViewModel() {
    val count = MutableLiveData<Int>()
    val coinInfo = MutableLiveData<CoinInfo>()
    val text = MutableLiveData<String>()
    val report = MutableLiveData<ReportResponse>()
    val secondReport = MutableLiveData<ReportResponse>()
    val timestamp = MutableLiveData<Long>()
    val flag = MutableLiveData<Boolean>()
    val duration = MutableLiveData<Long>()
}
