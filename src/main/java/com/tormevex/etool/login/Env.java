/*
 * Lazily builds one Agent on the application instance; synchronized so concurrent first calls
 * share it.
 */
package com.tormevex.etool.login;

import com.tormevex.etool.EToolApplication;

public class Env {
    private static Agent agent;

    public static synchronized Agent agent() {
        if (agent == null) {
            agent = new Agent(EToolApplication.getInstance());
        }
        return agent;
    }
}
