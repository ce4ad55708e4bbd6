// Stand-in for the Umeng push SDK: callback for the device registration.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
