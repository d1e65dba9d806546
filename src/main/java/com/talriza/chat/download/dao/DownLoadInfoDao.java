/*
 * Declares lookup of download records by source path and batch deletion of records.
 */
package com.talriza.chat.download.dao;

import java.util.Collection;
import java.util.List;

/**
 * sql  操作
 */
public interface DownLoadInfoDao {

    List<DownLoadInfo> findBySourcePath(String sourcePath);

    void deleteInfos(Collection<DownLoadInfo> downLoadInfos);
}
