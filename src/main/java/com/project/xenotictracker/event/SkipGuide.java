/*
 * An empty class with no fields, constructors or methods declared.
 */
package com.project.xenotictracker.event;

public class SkipGuide {
}
