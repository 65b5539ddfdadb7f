/*
 * Declares only an empty nested class with no fields or methods.
 */
package com.project.xenotictracker.event;

public class SendGuideIcon {

    public static class SendGuideIconVisibility {
    }
}
