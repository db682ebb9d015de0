/*
 * Lazily created process-wide holder for a FirebaseRemoteConfig: getInstance builds the single
 * instance on its first call, and getConfig returns null until setConfig stores one.
 */
package com.weltetra.effectssound.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteHelper {
    private  FirebaseRemoteConfig config;
    private static RemoteHelper remoteConfigs;
    public  FirebaseRemoteConfig getConfig() {
        return config;
    }

    public  void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }

    public static RemoteHelper getInstance(){
        if (remoteConfigs == null){
            remoteConfigs = new RemoteHelper();
        }
        return remoteConfigs;

    }
}
