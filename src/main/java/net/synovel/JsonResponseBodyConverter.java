package net.synovel;

import logging.Logger2;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.tn.lib.net.bean.BaseDto;
import com.tn.lib.net.exception.ServerException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;

/**
 * The declared type picks the result: raw text, a whole BaseDto, or the data field unwrapped from
 * a BaseDto.
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;

    public JsonResponseBodyConverter(Type type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody response) throws IOException {
        BufferedSource bufferedSource = Okio.buffer(response.source());
        // The body is read fully into memory so it can be logged before any parsing.
        String json = bufferedSource.readUtf8();
        Logger2.INSTANCE.log("TNHttpTag", "json=" + json);
        // A String return type gets the raw body text, with no parsing and no code check.
        if (type != null && TextUtils.equals(type.toString(), "class java.lang.String")) {
            bufferedSource.close();
            return (T) json;
        }
        // If this check throws, the error is printed and the body is unwrapped below instead; a
        // failed parse of the whole wrapper is thrown to the caller.
        boolean wholeDto = false;
        try {
            // the caller wants the whole BaseDto wrapper, so parse it unchanged
            if (type instanceof ParameterizedType &&
                    TextUtils.equals(((Class) (((ParameterizedType) type).getRawType())).getCanonicalName(),
                            BaseDto.class.getCanonicalName())) {
                wholeDto = true;
                bufferedSource.close();
                return GsonUtils.fromJson(json, type);
            }
        } catch (Exception e) {
            if (wholeDto) {
                throw new IOException(e);
            }
            e.printStackTrace();
        }
        // Every other type is read as the data field of a BaseDto envelope.
        return parseBody(json, bufferedSource);
    }

    // Unwraps the data of a BaseDto; a code other than "0" is thrown as ServerException.
    private T parseBody(String json, BufferedSource bufferedSource) {
        try {
            BaseDto baseDto = GsonUtils.fromJson(json, BaseDto.class);
            // Only code "0" counts as success; a missing code is thrown as well.
            if (!TextUtils.equals("0", baseDto.getCode())) {
                throw new ServerException(baseDto.getCode(), baseDto.getMsg());
            }
            if (baseDto.getData() != null) {
                // Data is written back to JSON and parsed again so it binds to the declared type
                // instead of the generic BaseDto field.
                return GsonUtils.<T>fromJson(
                        GsonUtils.toJson(baseDto.getData()),
                        type);
            }
            // A successful response without data yields null.
            return null;
        } finally {
            // The source is closed even when a ServerException is thrown.
            try {
                bufferedSource.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }
}
