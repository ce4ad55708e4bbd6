/*
 * Callback pair: onSuccess receives an untyped result, onFail a message.
 */
package com.tormevex.gaokao.dta;

public interface CallBackListener {

	void onSuccess(Object obj);

	void onFail(String msg);
}
