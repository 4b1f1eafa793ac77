// Stand-in for ImmersionBar 2.3 (com.gyf.barlibrary): which bars to hide.
package com.gyf.barlibrary

enum class BarHide { FLAG_HIDE_STATUS_BAR }
