/*
 * Abstracts one HTTP exchange. A factory opens a connection for a URL, the caller adds headers and
 * sets the method, and execute sends the request and returns a response view with status, headers,
 * redirect URL and body stream. release frees what the exchange holds.
 */
package app.net;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public interface HttpConnection {

    interface HttpConnectionFactory {
        HttpConnection open(String url) throws IOException;
    }

    interface HttpResponse2 {

        /**
         * 响应状态码
         * @return 响应状态码
         */
        int getResponseCode() throws IOException;

        /**
         * 获取url
         * @return url
         */
        @Nullable
        String getUrl();

        /**
         * 获取指定名称的response头
         */
        @Nullable
        String getHeader(String name);

        /**
         * 获取所有response头
         */
        @Nullable
        Map<String,List<String>> getHeaders();

        /**
         * 获取body的读取流
         * @return body的读取流
         */
        InputStream getInputStream() throws IOException;
    }

    //添加请求头
    void addHeader(String key, String value);

    //获取所有的header
    Map<String, List<String>> getRequestHeaders();

    //设置请求方法
    boolean setMethod(String name) throws ProtocolException;


    //执行请求
    HttpResponse2 execute() throws IOException;

    /**
     * In OkHttpConnection this closes the response, which also closes its body stream, and clears
     * the stored request.
     */
    void release();
}
