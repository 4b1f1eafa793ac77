/*
 * Adds nothing to BaseResponse; it inherits only the result code and message.
 */
package com.netease.nim.uikit.event.im;

public class AddFriendReponse extends BaseResponse{

}
