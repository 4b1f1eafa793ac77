/*
 * Declares an activity that adds nothing to BaseActivity.
 */
package com.bravevo.remeet.modules.wall

import com.bravevo.remeet.base.BaseActivity

class SetTagActivity : BaseActivity()
