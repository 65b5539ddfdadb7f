/*
 * Holds one static flag, false by default, readable only within this package.
 */
package com.project.xenotictracker.event;

public class ProfileEdit {
    static boolean edit;
}
