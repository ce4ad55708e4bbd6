/*
 * Fetches and caches a comma-separated list of integer ad positions for each ad slot.
 * getAdPositions downloads the slot's text file through getAdConfig, stores the raw text under a
 * slot-specific preference key and hands the parsed list to the caller. getPoses later rebuilds
 * the list from that cached text without a network call. The class is used through a lazily
 * created singleton.
 */
package com.tormevex.etool.monitor;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class AdConfig extends SuperDataMan {

    private static AdConfig adConfig;

    public static synchronized AdConfig getAdConfig() {
        if (adConfig == null) {
            adConfig = new AdConfig();
        }
        return adConfig;
    }


    public static final String AD_POSITION_ID_KEY = "ad_position_ids";


    public List<Integer> getPoses(String slotId) {
        // The key is the constant plus '_' plus the slot id, so slot 'home' reads
        // 'ad_position_ids_home'; before any download, the default "3" yields [3].
        String json = getPref(AD_POSITION_ID_KEY + "_" + slotId, "3");
        List<Integer> pos = new ArrayList<Integer>();
        try{
            // Parsing stops at the first token that is not an integer and keeps what came before
            // it: "1,2,x" gives [1,2], and "x,1" gives an empty list.
            String[] poses = json.split(",");
            for (String pp : poses) {
                pos.add(Integer.parseInt(pp));
            }
        }catch (Exception e){

        }


        return pos;
    }

    public void getAdPositions(final String slotId,final HttpModuleHandleListener listener){
        getAdConfig(slotId, new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {
                if(listener!=null){
                    listener.onFail(input,msg);
                }
            }

            public void onComplete(Object input, Object datas) {
                String json = (String) datas;

                // The raw text is cached before it is parsed, so getPoses later sees exactly what
                // the server sent, even when it does not parse.
                savePref(AD_POSITION_ID_KEY + "_" + slotId, json);
                List<Integer> pos = new ArrayList<Integer>();
                try {
                    String[] poses = json.split(",");
                    for (String pp : poses) {
                        pos.add(Integer.parseInt(pp));
                    }
                } catch (Exception e) {

                }
                if(listener!=null){
                    listener.onComplete(input,pos);
                }
            }
        });
    }

    public void getAdConfig(final String slotId,HttpModuleHandleListener listener) {
        // Without a network connection this returns before any request is made, and the listener
        // is never called.
        if(!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())){
            return;
        }
        String url = "http://service.example/" + slotId + ".txt";
        handle(url, new Object(), listener, new IHttpJsonConvert() {
            // The identity converter passes the response body through unchanged, which is why
            // onComplete above can cast it to String.
            public Object convert(String json) {
                return json;
            }
        });
    }


}
