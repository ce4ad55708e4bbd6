/*
 * Collects the device model, manufacturer and app version from ClientMetadata into a list of
 * name-value pairs for a request.
 */
package com.tormevex.etool.common.dta;

import android.content.Context;

import com.tormevex.etool.common.ClientMetadata;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's device parameters added to a request.
 */
public class SwUrlGenerator {

    private final Context context;

    private final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

    public SwUrlGenerator(Context context) {
        this.context = context;
    }

    /**
     * Clears the list first, so repeated calls do not duplicate pairs; a null value is left out
     * rather than sent.
     */
    public void generateParams() {
        ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        valuePairs.clear();
        add("model", clientMetadata.getDeviceModel());
        add("vendor", clientMetadata.getDeviceManufacturer());
        add("version", clientMetadata.getAppVersion());
    }

    private void add(String name, String value) {
        if (value != null) {
            valuePairs.add(new BasicNameValuePair(name, value));
        }
    }

    /**
     * Returns the live list, which stays empty until generateParams runs and changes with any
     * later call.
     */
    public List<NameValuePair> getValuePairs() {
        return valuePairs;
    }
}
