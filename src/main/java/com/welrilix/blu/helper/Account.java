/*
 * Models one of three account slots and maps each slot to its account app's package. getDefault
 * builds the slots, and the string forms let single accounts and lists pass between apps and
 * storage as Gson JSON. isSubSetOf matches slots by id alone.
 */
package com.welrilix.blu.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One account slot, served by its own account app (com.welrilix.blu_user1, ...). The string forms
 * are Gson JSON.
 */
public class Account {

    /**
     * The number of slots getDefault builds, and so the package suffixes 1 to 3.
     */
    private static final int SLOTS = 3;

    private int id;
    private String username;
    private String imageUrl;
    private boolean loggedIn;
    private boolean subscribed;
    private boolean installed;

    /**
     * A fresh list of the slots, ids 0 to 2, each logged out, unpaid and not installed until its
     * app reports otherwise.
     */
    public static List<Account> getDefault() {
        List<Account> accounts = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            Account account = new Account();
            account.setId(i);
            // Names are one-based: slot 0 is "Account 1".
            account.setUsername("Account " + (i + 1));
            // The boolean fields keep Java's default of false.
            accounts.add(account);
        }
        return accounts;
    }

    /**
     * The package of the slot's account app: id 0 gives com.welrilix.blu_user1.
     */
    public String getPackageName() {
        // The suffix is id plus one, so slot 2 gives suffix 3.
        return "com.welrilix.blu_user" + (id + 1);
    }

    /**
     * Whether the list holds an account with this account's id.
     */
    public boolean isSubSetOf(List<Account> accounts) {
        // Only ids are compared, not usernames or flags; an empty list gives false.
        for (Account account : accounts) {
            if (account.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public static Account getFromString(String account) {
        // Gson returns null for a null string, so callers must check the result.
        return new Gson().fromJson(account, Account.class);
    }

    public static String getAsString(Account account) {
        return account == null ? null : new Gson().toJson(account);
    }

    public static List<Account> getListFromString(String accounts) {
        // The TypeToken keeps the element type, so the list holds Account objects rather than
        // generic maps.
        return new Gson().fromJson(accounts, new TypeToken<List<Account>>() {}.getType());
    }

    public static String getListAsString(List<Account> accounts) {
        return accounts == null ? null : new Gson().toJson(accounts);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
