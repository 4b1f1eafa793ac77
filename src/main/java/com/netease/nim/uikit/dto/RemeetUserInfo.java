/*
 * Serializable profile of one member with public fields; sex is kept as text, and the
 * question-and-answer list starts empty instead of null.
 */
package com.netease.nim.uikit.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemeetUserInfo implements Serializable {
    public String id;
    public String nickname;
    public String headimg;
    public int age;
    // 0 男 1 女
    public String sex;
    public String city;
    // 快问快答的 json
    public String questions;
    public String tag;
    public String audio;
    public String audioLength;
    public String sign;
    public List<Question> askAnswerList = new ArrayList<>();
}
