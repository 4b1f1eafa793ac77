/*
 * Field-less marker event; receivers react to its type alone.
 */
package com.netease.nim.uikit.event.friend;

public class AddFriendEvent {

}
