package com.snail.sdk.exo.videocache.upstream

import com.google.android.exo.upstream.HttpDataSource

class ExoDataSourceFactory : HttpDataSource.a_2() {
    private var dataSource: ExoDataSource? = null

    /**
     * Every call returns the same shared instance, and the given request properties are ignored.
     */
    override fun c(defaultRequestProperties: HttpDataSource.b_2): HttpDataSource {
        if (dataSource == null) {
            dataSource = ExoDataSource(true)
        }
        return dataSource!!
    }

}
