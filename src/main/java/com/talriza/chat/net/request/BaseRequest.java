/*
 * Serializes the runtime subclass object to JSON through JsonUtils.
 */
package com.talriza.chat.net.request;

import json.JsonUtils;

public class BaseRequest {
  public String toJson() {
    return JsonUtils.toJson(this);
  }
}
