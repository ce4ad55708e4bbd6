package com.tormevex.etool.common.dta;

/**
 * Turns a response body into what the screen needs.
 */
public interface IHttpJsonConvert {
    public Object convert(String json);
}
