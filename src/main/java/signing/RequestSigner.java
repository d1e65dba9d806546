/*
 * Computes a request signature from an OkHttp Request. buildCanonicalString gathers three fixed
 * headers, every query parameter and, for POST only, the body parameters into one TreeMap, so the
 * keys come out sorted; joinParams then writes them as key=value pairs joined by '&'.
 * computeSignature Base64-encodes that text and hashes it with CacheKeyGenerator, once or, for odd
 * timestamps, twice. It then drops three characters chosen by the last three digits of the
 * timestamp. The only shared state is the lazily created singleton.
 */
package signing;

import app.util.hash.CacheKeyGenerator;
import logging.Logger2;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public final class RequestSigner {

  private static final String TAG = "c";

  /**
   * Header names are matched exactly and case-sensitively, and no other header enters the
   * signature.
   */
  private static final List<String> SIGNED_HEADER_NAMES = Arrays.asList(
      "X-Trassnet-Client",
      "X-Trassnet-RequestId", 
      "X-Trassnet-Timestamp");

  private static volatile RequestSigner instance;

  /**
   * Uses double-checked locking; the volatile field makes other threads see a fully built
   * instance.
   */
  public static RequestSigner getInstance() {
    if (instance == null) {
      synchronized (RequestSigner.class) {
        if (instance == null) {
          instance = new RequestSigner();
        }
      }
    }
    return instance;
  }

  private RequestSigner() {
    super();
  }

  private void addHeaderParams(SortedMap<String, List<String>> params,
      Headers headers) {
    if (headers == null) {
      return;
    }
    for (int i = 0, size = headers.size(); i < size; i++) {
      String name = headers.name(i);
      if (SIGNED_HEADER_NAMES.contains(name)) {
        String value = headers.value(i);
        addParam(params, name, value);
      }
    }
  }

  private void addQueryParams(SortedMap<String, List<String>> params, HttpUrl url) {
    if (url == null) {
      return;
    }
    for (String name : url.queryParameterNames()) {
      List<String> values = url.queryParameterValues(name);
      if (values.isEmpty()) {
        continue;
      }
      // Repeated query names collapse into one value holding fastjson array text, so ?a=1&a=2
      // gives ["1","2"].
      String value = values.size() > 1 ? JSON.toJSONString(values) : values.get(0);
      addParam(params, name, value);
    }
  }

  /**
   * A name that arrives again from another source (header, query or body) gets a second list entry
   * instead of replacing the first.
   */
  private void addParam(SortedMap<String, List<String>> params, String name, String value) {
    List<String> values = params.get(name);
    if (values == null) {
      values = new ArrayList<>(2);
      params.put(name, values);
    }
    values.add(value);
  }

  private boolean isFormBody(RequestBody body) {
    return body instanceof FormBody;
  }

  private void addFormParams(SortedMap<String, List<String>> params, RequestBody formBody) {
    FormBody body = (FormBody) formBody;
    for (int i = 0, size = body.size(); i < size; i++) {
      // FormBody holds encoded pairs, so they are decoded before signing; URLDecoder also turns
      // '+' into a space.
      addParam(params, urlDecode(body.encodedName(i)), urlDecode(body.encodedValue(i)));
    }
  }

  private boolean isJsonType(MediaType mediaType) {
    // This is a substring match on the lowercased type, so 'Application/JSON; charset=utf-8'
    // counts.
    return mediaType.toString().toLowerCase(Locale.ENGLISH).contains("application/json");
  }

  private void addJsonParams(SortedMap<String, List<String>> params, String jsonStr) {
    ParamFlattener parser = ParamFlattener.getInstance();
    Map<String, String> parsedParams = parser.parseParams(jsonStr);
    for (Map.Entry<String, String> entry : parsedParams.entrySet()) {
      addParam(params, entry.getKey(), entry.getValue());
    }
  }

  private boolean isMultipartType(MediaType mediaType) {
    return mediaType.toString().toLowerCase(Locale.ENGLISH).contains("multipart/form-data");
  }

  private void addMultipartParams(SortedMap<String, List<String>> params, RequestBody multipartBody) {
    MultipartBody body = (MultipartBody) multipartBody;
    List<MultipartBody.Part> list = body.parts();
    for (MultipartBody.Part part : list) {
      MediaType partType = part.body().contentType();
      // parts with their own content type are not signed
      if (partType != null) {
        partType.type();
        continue;
      }
      addMultipartPart(params, part);
    }
  }

  /**
   * Adds a part without its own content type, keyed by the name taken from its
   * first header.
   */
  private void addMultipartPart(SortedMap<String, List<String>> params, MultipartBody.Part part) {
    if (part == null) {
      return;
    }
    String name = extractPartName(part.headers());
    String body = readBodyString(part.body());
    addParam(params, name, body);
  }

  private String extractPartName(Headers headers) {
    // e.g. Content-Disposition: form-data; name="description"
    String nameHeader = headers.value(0);
    // Takes the text between the first and last double quote of the first header's value, so that
    // header must carry a quoted name: 'form-data; name="desc"' yields desc.
    return nameHeader.substring(nameHeader.indexOf('"') + 1, nameHeader.lastIndexOf('"'));
  }

  private String readBodyString(RequestBody body) {
    String result = "";
    if (body == null) {
      return result;
    }
    Buffer innerBuffer = new okio.Buffer();
    try {
      Charset defaultCharset = Charset.forName("UTF-8");
      body.writeTo(innerBuffer);
      MediaType mediaType = body.contentType();
      // The body's declared charset is used when it has one; otherwise UTF-8 is used.
      Charset charset = mediaType != null ? mediaType.charset(defaultCharset)
          : defaultCharset;
      result = innerBuffer.readString(charset);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return result;
  }

  private void addBodyParams(SortedMap<String, List<String>> params, RequestBody body) {
    if (body == null) {
      return;
    }

    // check content type
    if (body.contentType() == null) {
      // A body without a content type adds no parameters.
      return;
    }
    // Multipart bodies are handled part by part and return before readBodyString, so the whole
    // multipart stream is never read as one string.
    if (this.isMultipartType(body.contentType())) {
      addMultipartParams(params, body);
      return;
    }
    String bodyString = this.readBodyString(body);

    // if it is json value type, parse it as json string and add params to
    // the given sorted order
    if (isJsonType(body.contentType())) {
      // JSON is flattened by ParamFlattener into one parameter per top-level key. A body that is
      // neither JSON nor a FormBody, such as plain text, adds nothing.
      addJsonParams(params, bodyString);
    } else if (isFormBody(body)) {
      addFormParams(params, body);
    }
  }

  private String joinParams(SortedMap<String, List<String>> params) {
    StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, List<String>> entry : params.entrySet()) {
      String key = entry.getKey();
      // '&' goes only between entries, never before the first one.
      if (builder.length() > 0) {
        builder.append('&');
      }
      builder.append(key);
      List<String> values = entry.getValue();
      if (values != null && !values.isEmpty()) {
        builder.append('=');
        // Several values for one key become JSON array text: a=1 from the query and a=2 from the
        // body give a=["1","2"]. Keys follow String order, so 'X-Trassnet-Client' sorts before any
        // lowercase key.
        String value = values.size() > 1 ? JSON.toJSONString(values) : values.get(0);
        builder.append(value);
      }
    }
    return builder.toString();
  }

  private String urlDecode(String str) {
    if (str == null) {
      return null;
    }
    try {
      return URLDecoder.decode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Logger2.INSTANCE.log(TAG, e.getMessage());
      return str;
    }
  }

  /**
   * location must lie within 0 to length-1, or substring throws.
   */
  private String removeCharAt(String str, int location) {
    String substr1 = str.substring(0, location);
    String substr2 = str.substring(location+1);
    return substr1 + substr2;
  }

  private String buildCanonicalString(Request request) {
    TreeMap<String, List<String>> sortedParams = new TreeMap<String, List<String>>();
    addHeaderParams(sortedParams, request.headers());
    addQueryParams(sortedParams, request.url());
    // Only POST bodies are signed, and the method is compared ignoring case.
    if ("POST".equalsIgnoreCase(request.method())) {
      addBodyParams(sortedParams, request.body());
    }
    return joinParams(sortedParams);
  }

  private String computeSignature(long requestTimestamp, String canonicalString) {
    String input64 = Base642.encodeString(canonicalString);
    String md5Hex = CacheKeyGenerator.generate(input64);
    // odd timestamps hash twice
    if ((requestTimestamp & 0x0001L) == 0x0001L) {
      md5Hex = CacheKeyGenerator.generate(md5Hex);
    }

    // the last three digits of the timestamp pick the characters to drop
    int c2 = (int) (requestTimestamp % 1000L / 100L);
    // For timestamp 1234567 the remainder is 567, which gives c2=5 above, c3=6 here and c4=7 next.
    int c3 = (int) (requestTimestamp % 1000L % 100L) / 10;
    int c4 = (int) (requestTimestamp % 1000L % 10L);

    // Each removal works on the already shortened string, so with 5, 6 and 7 the original
    // positions 5, 7 and 9 are dropped. The hash text must therefore be longer than nine
    // characters, and the result is three characters shorter.
    String tmpStr = removeCharAt(md5Hex, c2);
    tmpStr = removeCharAt(tmpStr, c3);
    tmpStr = removeCharAt(tmpStr, c4);
    return tmpStr;
  }

  /**
   * requestTimestamp drives only the hashing and character removal; the canonical text takes
   * header, query and body values from the request itself.
   */
  public String sign(long requestTimestamp, Request request) {
    String canonicalString = buildCanonicalString(request);

    return computeSignature(requestTimestamp, canonicalString);

  }

}
