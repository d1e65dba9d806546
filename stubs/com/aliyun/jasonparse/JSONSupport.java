// Stand-in for the Aliyun short-video SDK (proprietary, not served): the JSON mapper contract that the app implements (see the app's JSONSupportImpl).
package com.aliyun.jasonparse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public abstract class JSONSupport {
    public abstract <T> T readValue(InputStream source, Class<? extends T> type) throws Exception;

    public abstract <T> T readValue(File source, Class<? extends T> type) throws Exception;

    public abstract <T> T readValue(String source, Class<? extends T> type) throws Exception;

    public abstract <T> void writeValue(OutputStream out, T source) throws Exception;

    public abstract <T> void writeValue(File out, T source) throws Exception;

    public abstract <T> String writeValue(T source) throws Exception;

    public abstract <T> T readListValue(String source, Type type) throws Exception;
}
