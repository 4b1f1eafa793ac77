// Stand-in for GrowingIO vds-android-agent 2.x (com.growingio.android.sdk.instrumentation): marks methods its build plugin rewrote.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
