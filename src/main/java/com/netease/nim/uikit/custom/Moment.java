/*
 * Serializable payload of a moment attachment, holding one preset text field read for display.
 */
package com.netease.nim.uikit.custom;

import java.io.Serializable;

public class Moment implements Serializable {

    public String test = "来自测试";


    public Moment(){

    }
}
