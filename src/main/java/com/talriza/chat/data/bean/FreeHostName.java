package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Hosts that replace the api, upload, upgrade, picture and video servers for a free-data operator.
 * Parsed from the "FREE_OPERATOR_HOST_REPLACE" JSON; an empty field keeps the normal host.
 */
@Keep
public class FreeHostName implements Serializable {

    public String apiServer;

    public String uploadServer;

    public String upgradeServer;

    public String picServer;

    public String videoServer;
}
