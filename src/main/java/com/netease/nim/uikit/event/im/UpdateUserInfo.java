package com.netease.nim.uikit.event.im;

/**
 * 个人资料更新
 */
public class UpdateUserInfo {

}
