/*
 * LoginDataMan is a lazily created singleton that sends login requests as form-encoded POSTs and
 * reports results through HttpModuleHandleListener. getJsonDatas and getJsonDatasWithHeaders go
 * through handleWithHeaders. That method parses the body into a JSONObject, or null on a parse
 * failure, and passes the response headers along. handleRequest builds the POST body from the
 * given data, then fullRequestParams, then the SwUrlGenerator parameters. It adds the caller's
 * headers and runs the request as a DownloadTask. parseCookie extracts a cookie value from
 * Set-Cookie headers.
 */
package com.tormevex.etool.login;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.HttpResponses;
import com.tormevex.etool.common.dta.HttpHandleListener;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.common.dta.SwUrlGenerator;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class LoginDataMan extends SuperDataMan {
    private static LoginDataMan loginDataMan;

    private LoginDataMan() {
    }

    /**
     * Creates the single instance on the first call. The second null check inside the lock stops
     * two threads that both passed the first check from each creating one.
     */
    public static LoginDataMan getLoginDataMan() {
        if (loginDataMan == null) {
            synchronized (LoginDataMan.class) {
                if (loginDataMan == null) {
                	loginDataMan = new LoginDataMan();
                }
            }
        }
        return loginDataMan;
    }
    
    public void getJsonDatas(final String url,final HttpModuleHandleListener httpModuleHandleListener){
    	
    	
    	// Passes an empty map, so only the default Content-Type header is sent.
    	handleWithHeaders(url, new HashMap<String,String>(), httpModuleHandleListener,new IHttpJsonConvert(){

			@Override
			public Object convert(String jsonResult) {
				JSONObject jsonObject=null;
				try{
					jsonObject=new JSONObject(jsonResult);
				}catch(Exception e){
				}
				
				return jsonObject;
    		
			}});
    	
    }
    
    public void getJsonDatasWithHeaders(final String url,Map<String,String> headers,final HttpModuleHandleListener httpModuleHandleListener){
    	
    	
    	handleWithHeaders(url, headers, httpModuleHandleListener,new IHttpJsonConvert(){

			@Override
			public Object convert(String jsonResult) {
				JSONObject jsonObject=null;
				try{
					jsonObject=new JSONObject(jsonResult);
				}catch(Exception e){
				}
				
				return jsonObject;
    		
			}});
    	
    }
    
    public void handleWithHeaders(final String url,final Map<String,String> headers,final HttpModuleHandleListener httpModuleHandleListener,final IHttpJsonConvert data4ViewConverter){
    	// The empty string is not a List, so handleRequest builds its body pairs through
    	// ReflectionUtil.
    	handleRequest(url, "",headers,new HttpHandleListener() {
			
			@Override
			public void onFail(String url, String message) {
				// On failure, the headers argument is the request's own header map. On success it
				// is the response's Header array, so listeners receive different types depending
				// on the path.
				httpModuleHandleListener.onFail(headers, message);
			}
			
			@Override
			public void onComplete(final String requestUrl,final DownloadResponse downloadResponse,String response) {
				httpModuleHandleListener.onComplete(downloadResponse.getAllHeaders(), data4ViewConverter.convert(response));
			}
		});
    }
    protected void handleRequest(String url, Object data,final Map<String,String> headers,final HttpHandleListener httpHandleListener)
    {
        // When offline it shows a toast and calls onFail synchronously with an empty url and
        // message; no request is sent.
        if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
            ToastUtils.show("连不上网络咯!");
            httpHandleListener.onFail("", "");
        } else {
            List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
            // A List is taken as NameValuePair elements without checking; any other object is
            // turned into pairs by reflection.
            if(data instanceof List<?>){
            	nameValuePairs.addAll((List<NameValuePair>)data);
            }else{
            	nameValuePairs.addAll(ReflectionUtil.getPostUrlDataByReflect(data));
            }
            
            fullRequestParams(nameValuePairs);
           
            SwUrlGenerator sug=new SwUrlGenerator(EToolApplication.getInstance());
           
            sug.generateParams();
        	
            nameValuePairs.addAll(sug.getValuePairs());
            
            try {
            	HttpPost httpPost = new HttpPost(url);
                // Content-Type is set first, so a caller header with the same name replaces it,
                // because setHeader overwrites.
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                for(Map.Entry<String,String> entry:headers.entrySet()){
                	 httpPost.setHeader(entry.getKey(),entry.getValue());
                }
               
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                AsyncTasks.safeExecuteOnExecutor(new DownloadTask(
                        new DownloadTask.DownloadTaskListener() {
                            @Override
                            public void onComplete(String url, DownloadResponse downloadResponse) {
                                // A null response from the task is reported as "data is null";
                                // otherwise the body is read as a string and passed on together
                                // with the response.
                                if (downloadResponse == null) {
                                    httpHandleListener.onFail(url, "data is null");
                                } else {
                                    String response = HttpResponses.asResponseString(downloadResponse);
                                    httpHandleListener.onComplete(url,downloadResponse, response);
                                }
                            }
                        }), new HttpUriRequest[]{httpPost});

            } catch (Exception e) {
                // Errors while building the request are reported through onFail with the exception
                // message.
                httpHandleListener.onFail(url, e.getMessage());
            }
        }
    }
    
    /**
     * Scans Set-Cookie headers in order, splits each on ';', and returns the text after '=' in the
     * first segment whose trimmed text starts with cookieKey. For "DICT_SESS=abc; Path=/" and the
     * key "DICT_SESS" it returns "abc". The match is by prefix, and null means no match.
     */
    public String parseCookie(Header[] headers, String cookieKey) {
        for (Header header : headers) {
            if ("Set-Cookie".equals(header.getName())) {
                String[] cookies = header.getValue().split(";");
                for (String cookie : cookies) {
                    if (cookie.trim().startsWith(cookieKey)) {
                        int index = cookie.indexOf("=");
                        return cookie.substring(index + 1);
                    }
                }
            }
        }
        return null;
    }

}
