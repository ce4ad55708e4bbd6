/*
 * Uploads a value with a type label to a reporting endpoint and ignores the answer. transfer is
 * reached through the lazily created singleton and sends only when the device is online and the
 * value is non-null.
 */
package com.tormevex.etool.monitor;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MonitorDataMan extends SuperDataMan {
    private MonitorDataMan() {
    }

    private static MonitorDataMan dataMan;

    public static synchronized MonitorDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new MonitorDataMan();
        }
        return dataMan;
    }


    public void transfer(String value, final String type) {
        if(!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())){
            return;
        }
        if (value == null)
            return;

        String url = "http://service.example/api/api.s?h=UKeepHandler&type=" + type;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            // The value is URL-encoded as UTF-8 and sent as the single 'values' field; if encoding
            // throws, the request still goes out with no fields.
            nameValuePairs.add(new BasicNameValuePair("values", URLEncoder.encode(value, "utf-8")));
        }catch (Exception e){}

        // Both callbacks are empty and the converter returns an empty map, so the response and any
        // failure are dropped.
        handle(url, nameValuePairs, new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {

            }

            public void onComplete(Object input, Object datas) {

            }
        }, new IHttpJsonConvert() {
            public Object convert(String json) {
                return new HashMap();
            }
        });
    }
}
