/*
 * Holds the state a posting screen observes: a `PublishModel` created on first use, the latest
 * post result (which may be null) and a loading flag that starts as false.
 */
package com.transsion.publish.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.transsion.publish.model.PublishModel
import com.transsion.publish.net.PostResuleEntity

class PostViewModel(application: Application) : AndroidViewModel(application) {
    val publishModel by lazy { PublishModel() }
    var result: MutableLiveData<PostResuleEntity?> = MutableLiveData()
    val loading = MutableLiveData<Boolean?>(false)
}
