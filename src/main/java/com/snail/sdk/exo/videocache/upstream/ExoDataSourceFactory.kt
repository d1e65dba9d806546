package com.snail.sdk.exo.videocache.upstream

import com.google.android.exoplayer2.upstream.HttpDataSource

class ExoDataSourceFactory : HttpDataSource.BaseFactory() {
    /**
     * Every call returns a new instance, and the given request properties are ignored.
     */
    override fun createDataSourceInternal(defaultRequestProperties: HttpDataSource.RequestProperties): HttpDataSource {
        return ExoDataSource(true)
    }

}
