/*
 * Gets the request object back with either the mapped reply or an error message.
 */
package com.tormevex.gaokao.dta;

import java.util.Map;

public interface HttpModuleHandleListener {

	void onComplete(Object inData, Map<String, Object> outData);

	void onFail(Object inData, String msg);
}
