/*
 * Has no fields; a receiver learns only that an instance arrived.
 */
package com.project.xenotictracker.event;

public class SendLanguageEvent {
}
