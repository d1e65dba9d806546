/*
 * Adapts Gson to the JSONSupport read and write contract. Stream variants wrap the stream in a
 * UTF-8 JsonReader or JsonWriter and close it when done, and file variants open a stream and hand
 * it to them. String variants call Gson directly. One Gson instance serves every call.
 */
package com.galviza.utils;

import com.google.gson.Gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.aliyun.jasonparse.JSONSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class JSONSupportImpl extends JSONSupport {

    private final Gson mGson;

    public JSONSupportImpl() {
        mGson = new Gson();
    }

    @Override
    public <T> T readValue(InputStream source, Class<? extends T> type) throws Exception {
        T var;
        JsonReader reader;
        reader = new JsonReader(new InputStreamReader(source, "UTF-8"));
        // Lenient mode lets the stream and file paths accept loosely formed JSON, such as unquoted
        // names, that strict parsing rejects; the String variant below uses Gson's own default
        // instead.
        reader.setLenient(true);
        try {
            var = mGson.fromJson(reader, type);
        } catch (Exception e) {
            throw e;
        } finally {
            // Closing the reader also closes the caller's source stream. Close errors are dropped,
            // so a parse exception from the try block is the one that reaches the caller.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
                reader = null;
            }
        }
        return var;
    }

    @Override
    public <T> T readValue(File source, Class<? extends T> type) throws Exception {
        // This stream is closed by the stream variant when its reader is closed.
        InputStream in = new FileInputStream(source);
        return readValue(in, type);
    }

    @Override
    public <T> T readValue(String source, Class<? extends T> type) throws Exception {
        return mGson.fromJson(source, type);
    }

    @Override
    public <T> void writeValue(OutputStream out, T source) throws Exception {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        // The runtime class is used rather than the declared T, so fields of a subclass are
        // written too; a null source throws here before anything is written.
        Type var = source.getClass();
        try {
            mGson.toJson(source, var, writer);
            writer.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            // Flushing again in finally pushes out whatever was buffered even when toJson failed.
            // Closing the writer also closes the caller's stream.
            if (null != writer) {
                try {
                    writer.flush();
                } catch (IOException e) {
                }

                try {
                    writer.close();
                } catch (IOException e) {
                }

                writer = null;
            }
        }
    }

    @Override
    public <T> void writeValue(File out, T source) throws Exception {
        OutputStream outputStream = new FileOutputStream(out);
        writeValue(outputStream, source);

    }

    @Override
    public <T> String writeValue(T source) throws Exception {
        return mGson.toJson(source);
    }

    @Override
    public <T> T readListValue(String source, Type type) throws Exception {
        return mGson.fromJson(source, type);
    }
}
