/*
 * Holds a subscriber's id and expiry flag as values set once in the constructor and only read
 * afterwards.
 */
package com.welrilix.blu.helper;

/**
 * A subscriber: its id and whether its subscription has expired.
 */
public class User {

    private final String userId;
    private final boolean expired;

    public User(String userId, boolean expired) {
        this.userId = userId;
        this.expired = expired;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expired;
    }
}
