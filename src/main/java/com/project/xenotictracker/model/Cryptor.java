package com.project.xenotictracker.model;

/**
 * A reversible text cipher; {@link #key} is the secret the app shares with its server.
 */
public interface Cryptor {

    char[] key = "XenoticGtcTracker2014".toCharArray();

    String encrypt(String plainInput);

    String decrypt(String cipher);
}
