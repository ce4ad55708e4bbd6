/*
 * Downloads messages for a list of sources and stores them in the local message database through
 * MsgSQLDataMan. Both public entry points pass through receiveMsgs(source, listener), which sends
 * the request and turns the JSON into Msg objects. The one-argument form only saves the messages.
 * receiveMsgsFromUI saves them and reports to its caller how many saves succeeded.
 */
package com.tormevex.etool.msg;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDataMan extends SuperDataMan {
	private MsgDataMan(){}
	
	private static MsgDataMan dataMan;
	public static synchronized MsgDataMan  getDataMan(){
		if(dataMan==null){
			dataMan=new MsgDataMan();
		}
		return dataMan;
	}
	
	public void receiveMsgs(String source){
		this.receiveMsgs(source,new HttpModuleHandleListener(){

			public void onFail(Object input, String msg) {
				
			}

			public void onComplete(Object input, Object datas) {

				// datas is the List<Msg> produced by the converter in receiveMsgs below.
				List<Msg> msgs = (List<Msg>) datas;

                for(Msg msg:msgs){
                    MsgSQLDataMan.getDbDataManager().saveMsg(msg);
                }
			}
			
		});
	}

    public void receiveMsgsFromUI(String source,final HttpModuleHandleListener listener){
        this.receiveMsgs(source,new HttpModuleHandleListener(){

            public void onFail(Object input, String msg) {
                if(listener!=null){
                    listener.onFail(input, msg);
                }
            }

            public void onComplete(Object input, Object datas) {

                List<Msg> msgs = (List<Msg>) datas;

                // Only messages that saveMsg reports as stored are counted, so 5 received with 2
                // refused gives 3; MsgListActivity reloads its list only when this count is above
                // zero.
                int total=0;
                for(Msg msg:msgs){
                   boolean isOk= MsgSQLDataMan.getDbDataManager().saveMsg(msg);
                   if(isOk){
                       total++;
                   }
                }
                if(listener!=null){
                    listener.onComplete(input,total);
                }
            }

        });
    }
	 
	public void receiveMsgs(String source,HttpModuleHandleListener httpModuleHandleListener){
		String url="http://account.example/api/api.s?h=ReceiveMsgsHandler&source="+source;
		// The request carries an empty parameter map; the source filter travels only in the query
		// string.
		Map<String,String> params=new HashMap<String, String>();
		this.handle(url, params, httpModuleHandleListener,new IHttpJsonConvert(){
			public Object convert(String json) {
				List<Msg> msgs=new ArrayList<Msg>();
				try {
                    // Gson parses the body into a HashMap, and reflection then maps it onto Msg
                    // objects; if either step throws, the initial empty list is returned and
                    // callers iterate over nothing.
                    msgs = ReflectionUtil.fillMapByReflect(Msg.class, EToolMan.getMananger().getGson().fromJson(json, HashMap.class));
				} catch (Exception e) {
				}
				return msgs;
			}
		});
	
	}
	  
}
