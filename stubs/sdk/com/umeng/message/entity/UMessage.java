// Stand-in for the Umeng push SDK: a push message; extra holds its key/value payload.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
