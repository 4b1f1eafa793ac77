package com.bravevo.remeet.nim

import android.content.Context
import com.netease.nimlib.sdk.SDKOptions

object NimSDKOptionConfig {
    fun getSDKOptions(context: Context) = SDKOptions()
}
