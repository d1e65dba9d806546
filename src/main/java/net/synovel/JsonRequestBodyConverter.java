/*
 * Serializes any request object to JSON bytes with fastjson and sends them as a UTF-8
 * application/json body.
 */
package net.synovel;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private final static MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T t) throws IOException {
        return RequestBody.create(mediaType, JSON.toJSONBytes(t));
    }
}
