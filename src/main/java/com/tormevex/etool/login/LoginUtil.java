/*
 * Fills RP_URL with the auth type and the algorithm name, then hands it to LoginDataMan; the
 * result arrives only through the listener.
 */
package com.tormevex.etool.login;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;

/**
 * 登陆工具类。
 */
public class LoginUtil {
	
	/**
	 * 获取公钥。
	 */
	public static void getRpResult(String authType, String al,
			 HttpModuleHandleListener httpModuleHandleListener) throws Exception {
		String url = String.format(LoginConsts.RP_URL, authType, al);
		LoginDataMan.getLoginDataMan().getJsonDatas(url,httpModuleHandleListener);
	}
}
