/*
 * Holds one question's text, its number, its position and the rating set for it, all through
 * setters.
 */
package com.ixnobex.developer.idcard.model;

/**
 * One feedback question and the rating the user gave it.
 */
public class Questions {
    private String question;
    private int questionNumber;
    private int index;
    /**
     * A float, so fractional ratings such as 3.5 fit. It stays 0.0 until setRating is called.
     */
    private float rating;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
