/*
 * Field-less marker class; its type alone carries meaning.
 */
package com.netease.nim.uikit.event.im;

public class AddFriendRequest {

}
