/*
 * Shows the moment screen by inflating its layout after the base activity's own setup runs.
 */
package com.bravevo.remeet.modules.moment

import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity

class MomentActivity:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment)
    }
}
