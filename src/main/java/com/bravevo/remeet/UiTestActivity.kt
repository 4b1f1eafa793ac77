/*
 * Displays the activity_comment_new layout, inheriting bar, orientation and analytics setup from
 * BaseActivity.
 */
package com.bravevo.remeet

import android.os.Bundle

import com.bravevo.remeet.base.BaseActivity

class UiTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_new)
    }

}
