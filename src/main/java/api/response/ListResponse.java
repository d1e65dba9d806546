/*
 * Gson-mapped envelope using the same code, data and msg keys, where data becomes a ListData; the
 * message is parsed but has no getter.
 */
package api.response;

import com.google.gson.annotations.SerializedName;
import model.ListData;

public class ListResponse {


    @SerializedName("code")
    private int statusCode;

    @SerializedName("data")
    private ListData payload;

    @SerializedName("msg")
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public ListData getPayload() {
        return payload;
    }


}
