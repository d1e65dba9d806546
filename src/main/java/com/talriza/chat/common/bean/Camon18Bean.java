/*
 * Keep-annotated holder of a type code plus item id, item type and client time strings.
 */
package com.talriza.chat.common.bean;

import androidx.annotation.Keep;

@Keep
public class Camon18Bean {
    public int type;
    public String item_id;
    public String item_type;
    public String client_time;
}
