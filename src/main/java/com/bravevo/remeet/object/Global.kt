/*
 * Keeps the Application for static access. It must be set through init before first read, because
 * reading an unset lateinit property throws.
 */
package com.bravevo.remeet.`object`

import android.annotation.SuppressLint
import android.app.Application

import kotlin.jvm.JvmStatic

@SuppressLint("StaticFieldLeak")
object Global {
    @get:JvmName("getApplication")
    lateinit var application: Application
        /**
         * The private setter means only init can assign it.
         */
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
