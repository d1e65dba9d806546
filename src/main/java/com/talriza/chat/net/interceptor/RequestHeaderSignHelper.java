/*
 * Builds a request signature from three X-Trassnet headers, the query string and, for POST
 * requests, the body parameters. These go into a TreeMap, so keys come out in sorted order, each
 * holding a list of values, and are joined into a key=value string with '&' between entries. sign
 * encodes that string with Base64Util and UrlDecoder.transform and transforms it again when the
 * timestamp is odd. It then removes three characters whose positions come from the timestamp's
 * last three digits. GalvizaHeaderIntercept calls it after setting the headers it reads.
 */
package com.talriza.chat.net.interceptor;

import com.alibaba.fastjson.JSON;
import com.androidnetworking.internal.RequestProgressBody;
import com.galviza.utils.Logger;
import com.talriza.chat.utils.Base64Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import cache.UrlDecoder;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public final class RequestHeaderSignHelper {
    private static volatile RequestHeaderSignHelper sInstance;
    private static final String UTF_8 = "UTF-8";
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data";

    private RequestHeaderSignHelper() {
    }

    public static RequestHeaderSignHelper getInstance() {
        if (sInstance == null) {
            synchronized (RequestHeaderSignHelper.class) {
                if (sInstance == null) {
                    sInstance = new RequestHeaderSignHelper();
                }
            }
        }
        return sInstance;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public String generateUniqueID() {
        // A random UUID without its four dashes, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Only these header names are signed, compared case-sensitively; X-Trassnet-Time,
     * X-Trassnet-Time2 and X-Trassnet-Sign are not.
     */
    private static final List<String> INCLUDE_HEADERS = Arrays.asList(
            "X-Trassnet-Client",
            "X-Trassnet-RequestId",
            "X-Trassnet-Timestamp"
    );

    private static final String TAG = RequestHeaderSignHelper.class.getSimpleName();

    private void appendHeaders(SortedMap<String, List<String>> map, Headers headers) {
        if (headers == null) return;

        int length = headers.size();
        for (int i = 0; i < length; i++) {
            String name = headers.name(i);
            if (INCLUDE_HEADERS.contains(name)) {
                appendToMap(map, name, headers.value(i));
            }
        }
    }

    /**
     * Values accumulate per key, so a name that appears in the headers, the query and the body
     * ends up with several values.
     */
    private void appendToMap(SortedMap<String, List<String>> map, String key, String value) {
        List<String> vs = map.get(key);
        if (vs == null) {
            vs = new ArrayList<>(2);
            map.put(key, vs);
        }
        vs.add(value);
    }

    private String decode(String name) {
        if (name == null) return name;
        try {
            // Undoes form encoding, e.g. a+b%3D becomes a b=; UTF-8 is a charset every Java
            // runtime provides.
            return URLDecoder.decode(name, UTF_8);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage());
            return name;
        }
    }

    private String bodyToString(RequestBody body) {
        if (body == null) return "";
        Buffer buffer = new Buffer();
        try {
            Charset charset = Charset.forName(UTF_8);
            body.writeTo(buffer);

            MediaType contentType = body.contentType();
            // The charset of the content type wins when present, with UTF-8 as the fallback.
            charset = contentType != null ? contentType.charset(charset) : charset;
            return buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean isJsonBody(MediaType mediaType) {
        // Substring match, so application/json; charset=utf-8 also counts as JSON.
        return mediaType.toString().toLowerCase(Locale.ENGLISH).contains(CONTENT_TYPE_APPLICATION_JSON);
    }

    private boolean isMultipartBody(MediaType mediaType) {
        return mediaType.toString().toLowerCase(Locale.ENGLISH).contains(CONTENT_TYPE_MULTIPART);
    }

    private boolean isFormBody(RequestBody body) {
        return body instanceof FormBody;
    }

    private void appendJsonBody(SortedMap<String, List<String>> map, String json) {
        Map<String, String> jm = JsonBodyToMapHelper.getInstance().toMap(json);
        for (Map.Entry<String, String> en : jm.entrySet()) {
            appendToMap(map, en.getKey(), en.getValue());
        }
    }

    private void appendFormBody(SortedMap<String, List<String>> map, RequestBody body) {
        FormBody fb = (FormBody) body;
        int length = fb.size();
        for (int i = 0; i < length; i++) {
            appendToMap(map, decode(fb.encodedName(i)), decode(fb.encodedValue(i)));
        }
    }

    private void appendMultipart(SortedMap<String, List<String>> map, RequestBody body) {
        // Multipart bodies are expected to be wrapped in RequestProgressBody; any other body type
        // here throws ClassCastException.
        RequestProgressBody mpb = (RequestProgressBody) body;
        MultipartBody mb = (MultipartBody) mpb.getRequestBody();
        List<MultipartBody.Part> pl = mb.parts();
        for (MultipartBody.Part part : pl) {
            RequestBody prb = part.body();
            MediaType mediaType = prb.contentType();
            // Parts that declare a content type are only logged and left out of the signature;
            // parts without one are signed as plain fields.
            if (mediaType != null) {
                String type = mediaType.type();
                Logger.d(TAG, "appendMultipart ignore mediaType:" + type);
            } else {
                appendPart(map, part);
            }
        }
    }


    private void appendPart(SortedMap<String, List<String>> map, MultipartBody.Part part) {
        if (part == null) return;
        Headers ph = part.headers();
        String key = getPartHeaderName(ph);
        String value = bodyToString(part.body());
        appendToMap(map, key, value);
    }

    private String getPartHeaderName(Headers ph) {
        // Reads the first part header, expected to look like form-data; name="nick", and returns
        // the text between its first and last double quote, here nick.
        String str = ph.value(0);
        // name="name"
        int s = str.indexOf('"');
        int e = str.lastIndexOf('"');
        return str.substring(s + 1, e);
    }

    private void appendBodyParameters(SortedMap<String, List<String>> map, RequestBody body) {
        if (body == null) return;

        MediaType mediaType = body.contentType();
        // Multipart is checked before the body is read, so a multipart body is never turned into
        // one string.
        if (isMultipartBody(mediaType)) {
            appendMultipart(map, body);
            return;
        }
        String bodyStr = bodyToString(body);

        // Bodies that are neither JSON nor a FormBody add no parameters.
        if (isJsonBody(mediaType)) {
            appendJsonBody(map, bodyStr);
        } else if (isFormBody(body)) {
            appendFormBody(map, body);
        }
    }

    private void appendQueryStringParameters(SortedMap<String, List<String>> map, HttpUrl url) {
        if (url == null) return;
        Set<String> ns = url.queryParameterNames();
        for (String name : ns) {
            List<String> vs = url.queryParameterValues(name);
            if (vs.isEmpty()) continue;

            // A repeated query name becomes one JSON array string, e.g. ?id=1&id=2 gives
            // ["1","2"].
            String value = vs.size() > 1 ? JSON.toJSONString(vs) : vs.get(0);
            appendToMap(map, name, value);
        }
    }

    private String joinToQueryString(SortedMap<String, List<String>> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> en : map.entrySet()) {
            String key = en.getKey();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key);
            List<String> vs = en.getValue();
            // An empty list would write the bare key with no '='.
            if (vs == null || vs.isEmpty()) {
                continue;
            }
            sb.append('=');
            // A key holding several values, e.g. from the headers and the query, is written as a
            // JSON array of them. {X-Trassnet-RequestId=[r], b=[2], a=[1, 3]} joins as
            // X-Trassnet-RequestId=r&a=["1","3"]&b=2, because uppercase keys sort before lowercase
            // ones.
            String value = vs.size() > 1 ? JSON.toJSONString(vs) : vs.get(0);
            sb.append(value);
        }
        return sb.toString();
    }

    private String joinParams(Request request) {
        SortedMap<String, List<String>> params = new TreeMap<>();
        appendHeaders(params, request.headers());
        appendQueryStringParameters(params, request.url());
        // Only POST bodies are signed, with the method upper-cased before the compare; other
        // methods sign headers and query alone.
        if ("POST".equals(request.method().toUpperCase())) {
            appendBodyParameters(params, request.body());
        }
        return joinToQueryString(params);
    }

    public String sign(long timestamp, Request request) {
        String params = joinParams(request);
        return sign(timestamp, params);
    }

    private String removeIndex(String str, int index) {
        // Returns the string without the single character at index.
        return str.substring(0, index) + str.substring(index + 1);
    }

    private String sign(long timestamp, String params) {
        final String info = Base64Util.encodeString(params);
        String encode = UrlDecoder.transform(info);

        // The last binary bit of the timestamp matches whether its decimal units digit is odd.
        boolean isUnitDigitOdd = (timestamp & 1) == 1;
        if (isUnitDigitOdd) {
            encode = UrlDecoder.transform(encode);
        }

        // The last three decimal digits give the removal positions, e.g. a timestamp ending in 357
        // gives n1 = 3, n2 = 5 and n3 = 7, and 357 being odd triggered the extra transform above.
        final long wellLeaveTimestamp = timestamp % 1000;

        int n1 = (int) (wellLeaveTimestamp / 100);
        int n2 = (int) ((wellLeaveTimestamp % 100) / 10);
        int n3 = (int) (wellLeaveTimestamp % 10);

        // Each removal shortens the string, so n2 and n3 index the already shortened text: after
        // index 3 is dropped, index 5 is original index 6, and the later index 7 is original index
        // 9.
        encode = removeIndex(encode, n1);
        encode = removeIndex(encode, n2);
        encode = removeIndex(encode, n3);

        return encode;
    }
}
