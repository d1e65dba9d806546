package api.response;

import json.JsonField2;
import model.ListData;

/**
 * Same code, data and msg envelope with a ListData payload. message has no getter.
 */
public class ListResponse {


    @JsonField2("code")
    private int statusCode;

    @JsonField2("data")
    private ListData payload;

    @JsonField2("msg")
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public ListData getPayload() {
        return payload;
    }


}
