/*
 * Contract that maps a URL to the name of its cache file.
 */
package com.snail.sdk.exo.videocache.file;

public interface FileNameGenerator {

    /**
     * 生成文件名称
     */
    String generate(String url);

}
