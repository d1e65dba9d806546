package signing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple utility methods to flatten JSON parameters.
 */
public final class ParamFlattener {

  private static volatile ParamFlattener instance;

  /**
   * Returns the lazily created shared instance.
   */
  public static ParamFlattener getInstance() {
    if (instance == null) {
      synchronized (ParamFlattener.class) {
        if (instance == null) {
          instance = new ParamFlattener();
        }
      }
    }
    return instance;
  }

  private ParamFlattener() {
    super();
  }

  private void putObjectParams(JsonObject obj, Map<String, String> outParams) {
    outParams.putAll(flattenObject(obj));
  }

  /**
   * Flatten an object; string primitives keep their raw value, all other
   * values are converted to JSON text.
   */
  private Map<String, String> flattenObject(JsonObject object) {
    Map<String, String> result = new HashMap<String, String>();
    for (String key : object.keySet()) {
      JsonElement ele = object.get(key);
      String value;
      if (ele instanceof JsonPrimitive && ((JsonPrimitive) ele).isString()) {
        // use the unquoted, unescaped string value
        value = ele.getAsString();
      } else {
        value = ele.toString();
      }
      result.put(key, value);
    }
    return result;
  }

  /**
   * Merge all elements from array into one map; each element is flattened and
   * the values of every key are collected and stored as a JSON array.
   */
  private void mergeArrayElements(JsonArray params_outArray,
      Map<String, String> out_requestParams) {
    final int size = params_outArray.size();
    // same key may have different values
    Map<String, List<String>> flattenedParam = new HashMap<String, List<String>>();
    for (int i = 0; i < size; i++) {
      if (!params_outArray.get(i).isJsonObject()) {
        continue;
      }
      JsonObject objParam = params_outArray.get(i).getAsJsonObject();
      Map<String, String> oneParam = this.flattenObject(objParam);
      Set<String> oneKeys = oneParam.keySet();
      // loop and put every element into a list
      for (String key : oneKeys) {
        List<String> ls = flattenedParam.get(key);
        if (ls == null) {
          ls = new ArrayList<String>(2);
          flattenedParam.put(key, ls);
        }
        ls.add(oneParam.get(key)); // add value into list
      }
    }

    Set<String> keys = flattenedParam.keySet();
    // put every collected list into result map as JSON array
    Gson gson = new Gson();
    for (String key : keys) {
      List<String> values = flattenedParam.get(key);
      String json;
      json = gson.toJson(values);
      out_requestParams.put(key, json);
    }
  }

  private void flattenArray(JsonArray jsonArray,
      Map<String, String> out_requestParams) {
    int size = jsonArray.size();
    if (size == 1) { // single size
      if (jsonArray.get(0).isJsonObject()) {
        JsonObject obj_el = jsonArray.get(0)
            .getAsJsonObject();
        putObjectParams(obj_el, out_requestParams);
      }
    } else if (size > 1) { // multiple size
      // collect values of all elements so that none of them is lost
      mergeArrayElements(jsonArray, out_requestParams);
    }
  }

  /**
   * Parse JSON string(no matter root node is JSON object or JSON array) into
   * params map
   *
   */
  public Map<String, String> parseParams(String rootEl) {
    Map<String, String> requestParams = new HashMap<String, String>();
    
    // parse whether it is an object or an array
    JsonParser parser = new JsonParser();
    JsonElement root = null;
    try {
      root = parser.parse(rootEl);
    } catch (Exception e) {
      e.printStackTrace();
      root = null;
    }

    if (root != null) {
   
      if (root.isJsonArray()) {
        flattenArray((JsonArray) root, requestParams);
      } else if (root.isJsonObject()) {
        putObjectParams((JsonObject) root, requestParams);
      } 
    }

  
    return requestParams;
  }

}
