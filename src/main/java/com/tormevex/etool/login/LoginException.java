/*
 * LoginException is an exception that carries an integer login error code. getErrorMessage maps
 * the known codes to user-facing Chinese text.
 */
package com.tormevex.etool.login;

/**
 * 登陆中的异常。
 */
public class LoginException extends Exception{
	private static final long serialVersionUID = -4368396151762944135L;
	public static final int SUCCESS = 0;
	public static final int CODE_USER_NOT_EXIST =420;	//用户名不存在
	public static final int CODE_PASSWORD_ERROR =460;	//账号或密码错误
	public static final int CODE_ACCOUNT_LOCKED =422;	//账户被锁定
	public static final int CODE_MULTIPLE_TIMES_ERROR =412;//登录错误超过6次，请稍后
	public static final int CODE_SERVER_ERROR_1 = 500; 	// 服务器错误
	public static final int CODE_SERVER_ERROR_2 = 503; 	// 服务器错误
	public static final int CODE_UNKNOWN = -1;
	
	private int loginErrorCode;
	
	public LoginException(int errorCode) {
		setLoginErrorCode(errorCode);
	}

	public int getLoginErrorCode() {
		return loginErrorCode;
	}
	
	public void setLoginErrorCode(int loginErrorCode) {
		this.loginErrorCode = loginErrorCode;
	}
	
	/**
	 * SUCCESS, CODE_UNKNOWN and any unlisted code all give an empty string. Both 500 and 503 give
	 * the same server-error text.
	 */
	public String getErrorMessage(){
		String message="";
		switch(this.loginErrorCode){
		case(CODE_USER_NOT_EXIST): message="用户名不存在"; break;
		case(CODE_PASSWORD_ERROR): message="账号或密码错误"; break;
		case(CODE_ACCOUNT_LOCKED): message="账户被锁定"; break;
		case(CODE_MULTIPLE_TIMES_ERROR): message="登录错误超过6次，请稍后"; break;
		case(CODE_SERVER_ERROR_1): message="服务器错误"; break;
		case(CODE_SERVER_ERROR_2): message="服务器错误"; break;
		case(CODE_UNKNOWN): message=""; break;
		}
		return message;
	}
}
