// Stand-in for the Transsion JSON binding library (com.transsion.json, vendor, not served): a binding failure (the message starts with the JSON path).
package com.transsion.json;

public class JsonBindException extends RuntimeException {
    public JsonBindException(String message) {
        super(message);
    }

    public JsonBindException(String message, Throwable cause) {
        super(message, cause);
    }
}
