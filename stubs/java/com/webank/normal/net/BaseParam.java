// Stand-in for com.webank.normal.net.BaseParam of the WeBank face SDK (no registry serves it).
// The base of every request body; toJson gives the JSON body that WeReq.bodyJson sends (subclasses override it).
package com.webank.normal.net;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseParam implements Serializable {

    public String toJson() {
        return new Gson().toJson(this);
    }
}
