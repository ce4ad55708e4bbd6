/*
 * Result callback of a sign-in: either the user JSON or a LoginException.
 */
package com.tormevex.etool.login;

public interface LoginListener {
    void onLoginSuccess(String userJson);

    void onLoginFail(LoginException e);
}
