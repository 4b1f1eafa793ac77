/*
 * Event carrying an id, a city and the questions as a single string, all set together by the
 * constructor.
 */
package com.netease.nim.uikit.event.im;

public class ReceivedCityAndQuestions {

    public String id;

    public String city;

    public String questions;

    public ReceivedCityAndQuestions(String id, String city, String questions) {
        this.id = id;
        this.city = city;
        this.questions = questions;
    }
}
