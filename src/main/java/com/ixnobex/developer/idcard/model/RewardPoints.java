/*
 * Holds one user's points entry, fixed by the constructor since there are no setters. Only the
 * points and the nickname can be read back.
 */
package com.ixnobex.developer.idcard.model;

/**
 * One row of the rewards leader board.
 */
public class RewardPoints {
    private int id;
    private String email;
    private int eachAvailablePoints;
    private String nickname;

    public RewardPoints(int id, String email, int eachAvailablePoints, String nickname) {
        this.id = id;
        this.email = email;
        this.eachAvailablePoints = eachAvailablePoints;
        this.nickname = nickname;
    }

    public int getEachAvailablePoints() {
        return eachAvailablePoints;
    }

    public String getNickname() {
        return nickname;
    }
}
