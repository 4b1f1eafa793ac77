// Stand-in for GrowingIO vds-android-agent 2.x (com.growingio.android.sdk.collection): the tracker settings.
package com.growingio.android.sdk.collection

class Configuration {
    fun useID() = this

    fun trackAllFragments() = this

    fun setChannel(channel: String?) = this
}
