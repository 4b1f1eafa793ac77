/*
 * Event with a success flag, false by default and replaced by the constructor argument.
 */
package com.netease.nim.uikit.event.friend;

public class AddFriendResult {

    public boolean isSuccess = false;

    public AddFriendResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
