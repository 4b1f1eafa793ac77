/*
 * Holder for a result code and message, defaulting to 0 and null.
 */
package com.netease.nim.uikit.event.im;

public class BaseResponse {

    public int resultCode;

    public String resultMsg;
}
