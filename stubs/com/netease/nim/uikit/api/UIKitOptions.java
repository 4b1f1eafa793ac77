// Stand-in for the NetEase IM UIKit options: the backgrounds of received and sent message bubbles.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public int messageLeftBackground = android.R.color.white;
    public int messageRightBackground = android.R.color.holo_blue_dark;
}
