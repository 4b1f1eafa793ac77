/*
 * Field-less marker event; receivers react to its type alone.
 */
package com.netease.nim.uikit.event;

public class JumpToFriend {

}
