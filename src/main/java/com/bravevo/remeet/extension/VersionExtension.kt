/*
 * Inline API-level guards: three run a block only from KitKat, Marshmallow or Oreo up, while
 * support5 chooses between two blocks at Lollipop.
 */
package com.bravevo.remeet.extension

import android.os.Build

inline fun support4_4(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        block()
    }
}

inline fun support6(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        block()
    }
}

inline fun support8(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        block()
    }
}

inline fun support5(above: () -> Unit, below: () -> Unit = {}) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        above()
    } else {
        below()
    }
}
