package com.tormevex.etool.common.dta;

/**
 * Result of a DataMan request: the request's input and the converted output, or a failure message.
 */
public interface HttpModuleHandleListener {
    public void onComplete(Object input, Object output);

    public void onFail(Object input, String msg);
}
