package com.weltetra.effectssound

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weltetra.effectssound.utils.RemoteHelper

class EffectsSoundApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // MainBill and SubUtils read the remote config as soon as they start
        RemoteHelper.getInstance().config = FirebaseRemoteConfig.getInstance()
    }
}
