package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.project.xenotictracker.model.GtcTracker;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.GtcCipher;

@RunWith(AppTestRunner.class)
public class GtcTrackerTest {

    /** What the app encrypts, it and its server read back; the cipher text hides the plain text. */
    @Test
    public void encryptsForTheServerAndDecrypts() {
        GtcTracker tracker = new GtcTracker();
        String secret = "pass-1234 with a long tail past the key's length";
        String cipher = tracker.encrypt(secret);
        assertFalse(cipher.contains("pass"));
        assertEquals(secret, tracker.decrypt(cipher));
        assertEquals(secret, GtcCipher.decrypt(cipher));
    }
}
