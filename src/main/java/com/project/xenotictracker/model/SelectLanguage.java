package com.project.xenotictracker.model;

/**
 * A language offered in the language list: its display name and its locale code.
 */
public class SelectLanguage {

    private String name;
    private String locale;

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }
}
