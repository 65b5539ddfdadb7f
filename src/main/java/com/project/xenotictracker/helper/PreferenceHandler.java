/*
 * Persists the app's small pieces of state as key/value pairs in one private SharedPreferences
 * file. This covers login, logout, registration and restart flags, user, password and token
 * strings, map and language choices, notification hand-off values, and one-time guide flags. Each
 * accessor besides getSharedPreferences itself swaps a null Context for App.getAppContext(), then
 * reaches the same named file through getSharedPreferences. Setters commit with apply(), so a
 * later read in the same process sees the new value at once while the disk write finishes in the
 * background. Getters return a fixed fallback for keys never written, except the language and
 * country getters, which share the in-memory default loadReplace.
 */
package com.project.xenotictracker.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.xenotictracker.App;

/**
 * Purely static and holds no instance state; the one mutable static field, loadReplace, lives only
 * in memory and starts again at "fa" each time the process starts, while everything else is read
 * from and written to the preference file.
 */
public class PreferenceHandler {

    /**
     * Name of the single preference file that every accessor uses; changing this string leaves all
     * earlier saved values in the old file, so every getter would fall back to its default.
     */
    public static final String DEFAULT_PREFERENCE = "defaultPreferences";
    /**
     * The string values of these key constants are what is stored on disk, so a Java name can be
     * renamed freely but changing a string value makes previously saved data unreadable through
     * the new key.
     */
    public static final String USER = "user";
    /**
     * Read back as an int with fallback 0, so 0 is what callers get before any user id has been
     * stored.
     */
    public static final String USER_ID = "id";
    public static final String SECURE = "secure";
    /**
     * Kept under its own key, separate from LOGOUT, so the login and logout flags are stored and
     * read independently of each other.
     */
    public static final String IS_LOGIN = "login";
    public static final String SHOW_UPDATE = "update";
    public static final String IS_REGISTER = "regs";
    public static final String SATELLITE = "satellite";
    public static final String DEFAULT_MAP = "defaultMap";
    public static final String COUNTRY_CODE = "country_code";
    public static final String DEFAULT_LANGUAGE = "defaultLanguage";
    /**
     * Flag read by getIsHasCode and written by setIsHasCode; it reads false until set.
     */
    public static final String HAS_CODE = "code";
    /**
     * Stored under the string "night"; getIsNight reads it and setIdNight writes it, so both
     * methods share this one key.
     */
    public static final String IN_NIGH = "night";
    /**
     * Int key read through getMmonat with fallback 0, which is also a value a caller could store,
     * so 0 alone cannot tell an unset value from a stored zero.
     */
    public static final String MONAT = "monat";
    /**
     * Read with fallback -1, so a stored week of 0 can be told apart from a week that was never
     * saved.
     */
    public static final String WEEK = "week";
    public static final String LOGOUT = "logout";
    public static final String RESTART = "restart";
    public static final String RESTART_REG = "restart_reg";
    public static final String RESTART_MAIN = "restart_main";
    /**
     * Holds the int from setTicketId with fallback 0; ID_TICKET_NOTIFICATION below is a separate
     * key with fallback -1, so the two ticket values never overwrite each other.
     */
    public static final String TICKET_ID = "ticket";
    public static final String PASS = "pass";
    public static final String ID_NEWS_NOTIFICATION = "idNewsNotification";
    public static final String LAST_NEWS_ID = "lastNewsId";
    public static final String ID_ALARM_NOTIFICATION = "idAlarmNotification";
    public static final String OPEN_NEWS_NOTIFICATION = "openNewsNotification";
    public static final String OPEN_TICKET_NOTIFICATION = "openTicketNotification";
    public static final String SUBJECT_TICKET_NOTIFICATION = "subjectTicketNotification";
    public static final String TICKET_ID_NOTIFICATION = "ticketIdNotification";
    public static final String ID_TICKET_NOTIFICATION = "idTicketNotification";
    public static final String OPEN_NOTIFICATION = "openNotification";
    public static final String IS_FROM_NOTIFICATION = "isFromNotification";
    /**
     * Boolean key written by setBageNotification and read by getBageNotification; the spelling of
     * the string must stay as is for saved values to be found.
     */
    public static final String BAGE_NOTIFICATION = "bageNotification";

    /**
     * Key for getFancyShow and setFancyShow; the flag reads false until set to true.
     */
    public static final String FANCY_SHOW_CACE_VIEW = "fancyShowCaseView";

    /**
     * Read with the literal fallback "token null", so code checking for a missing token has to
     * compare against that string, not against null or an empty string.
     */
    public static final String FIREBASE_TOKEN = "FireBaseToken";

    /**
     * Boolean read by getFirstLogin with fallback false, so before setFirstLogin is called it
     * reads the same as an explicit false.
     */
    public static final String FIRST_LOGIN = "firstLogin";

    /**
     * String key for setWhereComeFrome and getWhereComeFrome; an unset value reads as an empty
     * string.
     */
    public static final String WHERE_COME_FROME = "whereComeFrom";

    public static final String EDIT_DEVICE = "editDevice";
    /**
     * The stored key string is spelled "editDeviceShwoList"; it must keep that spelling so values
     * already on disk are still found.
     */
    public static final String EDIT_DEVICE_SHOW_LIST = "editDeviceShwoList";

    /**
     * Boolean read by getIsLoad with fallback false.
     */
    public static final String IS_LOAD = "load";
    /**
     * Stored as a boolean, not a language code; the language code itself goes under
     * DEFAULT_LANGUAGE.
     */
    public static final String LOGIN_LANGUAGE = "loginLanguage";

    // Last country code / language set; shared default for both getters
    private static String loadReplace = "fa";


/////////////////////////////////////////////////introduction for beauti in start////////////////////////////////////////////////////////////////////////
    public static final String GUIDE_FIRST_PAGE_LANGUAGE_BUTTON = "guide_register_page_language_text";
    public static final String GUIDE_FIRST_PAGE_LOGIN_BUTTON = "guide_first_page_login_button";
    public static final String GUIDE_FIRST_PAGE_SIGN_BUTTON = "guide_first_page_sign_button";

    public static final String GUIDE_FIRST_PAGE_ACTIVATION_BUTTON = "guide_first_activation_login_button";
    public static final String GUIDE_REGISTER_PAGE_PASSWORD_TEXT = "guide_register_page_password_text";
    public static final String GUIDE_MAIN_PAGE_ADD_DEVICE = "guide_main_page_add_device";
    public static final String GUIDE_MAIN_PAGE_DIRECTION_BUTTON = "guide_main_page_direction_button";
    public static final String GUIDE_MAIN_PAGE_MENU_ICON = "guide_main_page_menu_ICON";

    public static final String GUIDE_MAIN_PAGE_SELECT_DEVICE = "guide_main_page_select_device";
    public static final String GUIDE_MAIN_PAGE_ALERT_NOTIFICATION = "guide_main_page_alert_notification";
    public static final String GUIDE_MAIN_PAGE_DEVICE_MENU = "guide_main_page_device_menu";

    public static final String GUIDE_SAFE_ZONE_PAGE_ADD = "guide_safe_zone_page_add";
    public static final String GUIDE_SAFE_ZONE_EDIT = "guide_safe_zone_edit";
    public static final String GUIDE_SAFE_ZONE_DISABLE = "guide_safe_zone_disable";
    public static final String GUIDE_CHILD_MENU_REPLAY = "guide_child_menu_replay";

    public static final String GUIDE_CHILD_MENU_SETTING = "guide_child_menu_setting";
    public static final String GUIDE_CHILD_MENU_SAFE_ZONE = "guide_child_menu_safe_zone";
    public static final String GUIDE_CHILD_MENU_CONTROL = "guide_child_menu_control";


    public static final String GUIDE_PROFILE_MENU = "guide_profile_menu";
    public static final String GUIDE_SUPPORT_PAGE_ADD = "guide_support_page_add";
    /**
     * Read with the fixed fallback "fa", unlike getDefaultLanguage, whose fallback follows
     * loadReplace.
     */
    public static final String LANG_FROM_SERVER = "langFromServer";

    /**
     * String key holding whatever name setActiveFragmentNow was last given; it reads as an empty
     * string when unset.
     */
    public static final String ACTIVE_FRAGMENT_NOW = "activeFragmentNow";

        /**
         * Writes the flag with apply(); b is unboxed for putBoolean, so passing a null Boolean
         * throws NullPointerException before anything is written.
         */
        public static void setGuideChildMenuSafeZone(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_CHILD_MENU_SAFE_ZONE, b).apply();
        }

        /**
         * Reads false until the matching setter has stored true; both branches read the same key
         * and differ only in which Context opens the file.
         */
        public static Boolean getGuideChildMenuSafeZone(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_CHILD_MENU_SAFE_ZONE, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_CHILD_MENU_SAFE_ZONE, false);
            }

        }


        /**
         * Same pattern as the other guide setters: a null context falls back to the application
         * context, and b must be non-null to unbox.
         */
        public static void setGuideChildMenuControl(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_CHILD_MENU_CONTROL, b).apply();
        }

        /**
         * Returns false until setLogOutState stores true; the value survives process restarts
         * until it is set back to false.
         */
        public static Boolean getLogOutState(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(LOGOUT, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(LOGOUT, false);
            }
        }

        /**
         * The flag stays persisted across app restarts, so a true written here keeps reading true
         * until a later call writes false.
         */
        public static void setLogOutState(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(LOGOUT, b).apply();
        }


        /**
         * Returns false when RESTART has never been written.
         */
        public static Boolean getRestartState(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(RESTART, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(RESTART, false);
            }
        }

        /**
         * Stored with apply(); getRestartState called afterwards in the same process already sees
         * the new value.
         */
        public static void setRestartState(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(RESTART, b).apply();
        }



        /**
         * Reads RESTART_REG, a key distinct from RESTART, so the two restart flags can hold
         * different values.
         */
        public static Boolean getRestartStateRegister(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(RESTART_REG, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(RESTART_REG, false);
            }
        }

        /**
         * Writes only RESTART_REG; the RESTART and RESTART_MAIN flags are left untouched.
         */
        public static void setRestartStateRegister(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(RESTART_REG, b).apply();
        }

        /**
         * Reads RESTART_MAIN with fallback false, independent of the other two restart keys.
         */
        public static Boolean getRestartMain(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(RESTART_MAIN, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(RESTART_MAIN, false);
            }
        }

        /**
         * b must be non-null since putBoolean takes a primitive.
         */
        public static void setRestartMain(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(RESTART_MAIN, b).apply();
        }


        /**
         * Reads false until setGuideChildMenuControl has stored true.
         */
        public static Boolean getGuideChildMenuControl(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_CHILD_MENU_CONTROL, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_CHILD_MENU_CONTROL, false);
            }

        }


        /**
         * Persists the flag under GUIDE_CHILD_MENU_REPLAY; a null b fails on unboxing.
         */
        public static void setGuideChildMenuReplay(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_CHILD_MENU_REPLAY, b).apply();
        }

        /**
         * Reads false before setGuideChildMenuReplay has stored true.
         */
        public static Boolean getGuideChildMenuReplay(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_CHILD_MENU_REPLAY, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_CHILD_MENU_REPLAY, false);
            }

        }


        /**
         * Writes GUIDE_CHILD_MENU_SETTING only; the other child-menu guide keys are separate
         * entries.
         */
        public static void setGuideChildMenuSetting(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_CHILD_MENU_SETTING, b).apply();
        }

        /**
         * Reads false until the matching setter stores true.
         */
        public static Boolean getGuideChildMenuSetting(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_CHILD_MENU_SETTING, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_CHILD_MENU_SETTING, false);
            }

        }


        /**
         * Stores the flag under GUIDE_SAFE_ZONE_DISABLE with apply().
         */
        public static void setGuideSafeZoneDisable(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_SAFE_ZONE_DISABLE, b).apply();
        }

        /**
         * Reads false when the key is absent.
         */
        public static Boolean getGuideSafeZoneDisable(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_SAFE_ZONE_DISABLE, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_SAFE_ZONE_DISABLE, false);
            }

        }

        /**
         * Persists the flag under GUIDE_SAFE_ZONE_EDIT; b must be non-null.
         */
        public static void setGuideSafeZoneEdit(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_SAFE_ZONE_EDIT, b).apply();
        }

        /**
         * Reads false before any write to GUIDE_SAFE_ZONE_EDIT.
         */
        public static Boolean getGuideSafeZoneEdit(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_SAFE_ZONE_EDIT, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_SAFE_ZONE_EDIT, false);
            }

        }


        /**
         * The key's stored string reads "guide_register_page_language_text", not a "first page"
         * name, and it must stay as is to keep reading saved values.
         */
        public static void setGuideFirstPageLanguageButton(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_FIRST_PAGE_LANGUAGE_BUTTON, b).apply();
        }

        /**
         * Reads false until setGuideFirstPageLanguageButton stores true.
         */
        public static Boolean getGuideFirstPageLanguageButton(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_FIRST_PAGE_LANGUAGE_BUTTON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_FIRST_PAGE_LANGUAGE_BUTTON, false);
            }

        }

        /**
         * Persists the flag with apply(); a null Boolean throws on unboxing.
         */
        public static void setGuideFirstPageLoginButton(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_FIRST_PAGE_LOGIN_BUTTON, b).apply();
        }

        /**
         * Reads false when the key has not been written.
         */
        public static Boolean getGuideFirstPageLoginButton(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_FIRST_PAGE_LOGIN_BUTTON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_FIRST_PAGE_LOGIN_BUTTON, false);
            }

        }

        /**
         * Under the SharedPreferences contract, putString with a null value removes the key, so
         * getActiveFragmentNow then reads an empty string again.
         */
        public static void setActiveFragmentNow(Context context,String activeFragmentNow) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(ACTIVE_FRAGMENT_NOW, activeFragmentNow).apply();
        }

        /**
         * Returns an empty string both when nothing was stored and after a null was written by
         * setActiveFragmentNow.
         */
        public static String getActiveFragmentNow(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getString(ACTIVE_FRAGMENT_NOW,"");
            } else {
                return getSharedPreferences(App.getAppContext()).getString(ACTIVE_FRAGMENT_NOW,"");
            }

        }

        /**
         * Stores the flag under GUIDE_FIRST_PAGE_SIGN_BUTTON; b must be non-null.
         */
        public static void setGuideFirstPageSignButton(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_FIRST_PAGE_SIGN_BUTTON, b).apply();
        }

        /**
         * Reads false until the matching setter stores true.
         */
        public static Boolean getGuideFirstPageSignButton(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_FIRST_PAGE_SIGN_BUTTON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_FIRST_PAGE_SIGN_BUTTON, false);
            }

        }

        /**
         * The stored key string is "guide_first_activation_login_button"; changing it would lose
         * values already saved.
         */
        public static void setGuideFirstPageActivationButton(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_FIRST_PAGE_ACTIVATION_BUTTON, b).apply();
        }

        /**
         * Reads false when the key is absent.
         */
        public static Boolean getGuideFirstPageActivationButton(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_FIRST_PAGE_ACTIVATION_BUTTON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_FIRST_PAGE_ACTIVATION_BUTTON, false);
            }

        }

        /**
         * Persists the flag under GUIDE_REGISTER_PAGE_PASSWORD_TEXT with apply().
         */
        public static void setGuideRegisterPagePasswordText(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_REGISTER_PAGE_PASSWORD_TEXT, b).apply();
        }

        /**
         * Reads false before any write.
         */
        public static Boolean getGuideRegisterPagePasswordText(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_REGISTER_PAGE_PASSWORD_TEXT, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_REGISTER_PAGE_PASSWORD_TEXT, false);
            }

        }

        /**
         * Stores the flag under GUIDE_MAIN_PAGE_ADD_DEVICE; a null Boolean throws on unboxing.
         */
        public static void setGuideMainPageAddDevice(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_ADD_DEVICE, b).apply();
        }

        /**
         * Reads false until setGuideMainPageAddDevice stores true.
         */
        public static Boolean getGuideMainPageAddDevice(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_ADD_DEVICE, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_ADD_DEVICE, false);
            }

        }

        /**
         * Writes GUIDE_MAIN_PAGE_DIRECTION_BUTTON only.
         */
        public static void setGuideMainPageDirectionButton(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_DIRECTION_BUTTON, b).apply();
        }

        /**
         * Reads false when the key is absent.
         */
        public static Boolean getGuideMainPageDirectionButton(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_DIRECTION_BUTTON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_DIRECTION_BUTTON, false);
            }

        }

        /**
         * The stored key string ends in upper-case "ICON"; keys are case-sensitive, so the case
         * must stay as is.
         */
        public static void setGuideMainPageMenuIcon(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_MENU_ICON, b).apply();
        }

        /**
         * Reads false before setGuideMainPageMenuIcon has stored true.
         */
        public static Boolean getGuideMainPageMenuIcon(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_MENU_ICON, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_MENU_ICON, false);
            }

        }

        /**
         * Persists the flag under GUIDE_SAFE_ZONE_PAGE_ADD; b must be non-null.
         */
        public static void setGuideSafeZonePageAdd(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_SAFE_ZONE_PAGE_ADD, b).apply();
        }

        /**
         * Reads false when the key has never been written.
         */
        public static Boolean getGuideSafeZonePageAdd(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_SAFE_ZONE_PAGE_ADD, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_SAFE_ZONE_PAGE_ADD, false);
            }

        }

        /**
         * Stores the flag under GUIDE_PROFILE_MENU with apply().
         */
        public static void setGuideProfileMenu(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_PROFILE_MENU, b).apply();
        }

        /**
         * Reads false until the matching setter stores true.
         */
        public static Boolean getGuideProfileMenu(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_PROFILE_MENU, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_PROFILE_MENU, false);
            }

        }

        /**
         * Persists the flag under GUIDE_SUPPORT_PAGE_ADD; a null b throws on unboxing.
         */
        public static void setGuideSupportPageAdd(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_SUPPORT_PAGE_ADD, b).apply();
        }

        /**
         * Reads false before any write to GUIDE_SUPPORT_PAGE_ADD.
         */
        public static Boolean getGuideSupportPageAdd(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_SUPPORT_PAGE_ADD, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_SUPPORT_PAGE_ADD, false);
            }

        }

        public static void setGuideMainPageAlertNotification(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_SELECT_DEVICE, b).apply();
        }

        public static Boolean getGuideMainPageAlertNotification(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_SELECT_DEVICE, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_SELECT_DEVICE, false);
            }

        }

        public static void setGuideMainPageSelectDevice(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_ALERT_NOTIFICATION, b).apply();
        }

        public static Boolean getGuideMainPageSelectDevice(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_ALERT_NOTIFICATION, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_ALERT_NOTIFICATION, false);
            }

        }

        /**
         * Writes GUIDE_MAIN_PAGE_DEVICE_MENU only; b must be non-null.
         */
        public static void setGuideMainPageDeviceMenu(Context context, Boolean b) {
            getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(GUIDE_MAIN_PAGE_DEVICE_MENU, b).apply();
        }

        /**
         * Reads false when the key is absent.
         */
        public static Boolean getGuideMainPageDeviceMenu(Context context) {
            if (context != null) {
                return getSharedPreferences(context).getBoolean(GUIDE_MAIN_PAGE_DEVICE_MENU, false);
            } else {
                return getSharedPreferences(App.getAppContext()).getBoolean(GUIDE_MAIN_PAGE_DEVICE_MENU, false);
            }

        }


///////////////////////////////////////////////End introduction for beauti in start/////////////////////////////////////////////////////////////////////////////////////////

    public static SharedPreferences getSharedPreferences(Context context) {
        // The context must already be non-null here, since this method has no fallback of its own;
        // callers in this class substitute App.getAppContext() first. Android hands back one
        // shared instance per file name within a process, and MODE_PRIVATE limits the file to this
        // app.
        return context.getSharedPreferences(DEFAULT_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * The Integer is unboxed for putInt, so a null id throws NullPointerException instead of
     * clearing the stored value.
     */
    public static void setUserId(Context context, Integer string) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(USER_ID, string).apply();
    }

    /**
     * Returns 0 when no id is stored; the primitive from getInt is boxed into the Integer result.
     */
    public static Integer getUserId(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(USER_ID, 0);
        else
            return getSharedPreferences(App.getAppContext()).getInt(USER_ID, 0);
    }


    /**
     * A null string removes the key under the SharedPreferences contract, so the getter then
     * returns "fa" again.
     */
    public static void setLangFromServer(Context context, String string) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(LANG_FROM_SERVER, string).apply();
    }

    /**
     * Falls back to the fixed literal "fa", independent of loadReplace.
     */
    public static String getLangFromServer(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(LANG_FROM_SERVER, "fa");
        else
            return getSharedPreferences(App.getAppContext()).getString(LANG_FROM_SERVER, "fa");
    }

    /**
     * Stores the string exactly as given; a null value removes the key.
     */
    public static void setUser(Context context, String string) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(USER, string).apply();
    }

    /**
     * Returns an empty string when setUser has never stored a value.
     */
    public static String getUser(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(USER, "");
        else
            return getSharedPreferences(App.getAppContext()).getString(USER, "");
    }

    /**
     * The Integer is unboxed for putInt, so a null week throws; any int, including -1, can be
     * stored.
     */
    public static void setWeek(Context context, Integer week) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(WEEK, week).apply();
    }

    /**
     * Returns -1 when unset; for example, nothing stored gives -1, while a stored 0 gives 0.
     */
    public static Integer getWeek(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(WEEK, -1);
        else
            return getSharedPreferences(App.getAppContext()).getInt(WEEK, -1);
    }


    /**
     * A null token removes the key, after which getFirebaseToken returns "token null" again.
     */
    public static void setFirebaseToken(Context context, String token) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(FIREBASE_TOKEN, token).apply();
    }

    /**
     * The fallback is the literal "token null", a non-null string, so a null check alone cannot
     * detect a missing token.
     */
    public static String getFirebaseToken(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(FIREBASE_TOKEN, "token null");
        else
            return getSharedPreferences(App.getAppContext()).getString(FIREBASE_TOKEN, "token null");
    }


    /**
     * Stores the given string; a null value removes the key.
     */
    public static void setWhereComeFrome(Context context, String whereComeFrom) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(WHERE_COME_FROME, whereComeFrom).apply();
    }

    /**
     * Returns an empty string when nothing has been stored.
     */
    public static String getWhereComeFrome(Context context) {

        if (context != null)
            return getSharedPreferences(context).getString(WHERE_COME_FROME, "");
        else
            return getSharedPreferences(App.getAppContext()).getString(WHERE_COME_FROME, "");
    }


    /**
     * Takes a primitive boolean, so unlike the Boolean setters it cannot be passed null.
     */
    public static void setIsLoad(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(IS_LOAD, b).apply();
    }

    /**
     * Returns false until setIsLoad stores true.
     */
    public static boolean getIsLoad(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(IS_LOAD, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(IS_LOAD, false);
    }


    /**
     * Read back by getIsFromNotification; the value stays persisted until a later call overwrites
     * it.
     */
    public static void setIsFromNotification(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(IS_FROM_NOTIFICATION, b).apply();
    }

    /**
     * Reads the flag written by setBageNotification, with fallback false.
     */
    public static boolean getBageNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(BAGE_NOTIFICATION, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(BAGE_NOTIFICATION, false);
    }

    /**
     * Returns a boolean flag, not a language code; it reads false until setLoginLanguage stores
     * true.
     */
    public static boolean getLoginLanguage(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(LOGIN_LANGUAGE, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(LOGIN_LANGUAGE, false);
    }

    /**
     * Writes the boolean under LOGIN_LANGUAGE with apply().
     */
    public static void setLoginLanguage(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(LOGIN_LANGUAGE, b).apply();
    }

    /**
     * Persists the flag; getDefaultMap reads false until this stores true.
     */
    public static void setDefaultMap(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(DEFAULT_MAP, b).apply();
    }

    /**
     * Returns false when DEFAULT_MAP has never been written.
     */
    public static boolean getDefaultMap(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(DEFAULT_MAP, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(DEFAULT_MAP, false);
    }


    /**
     * Writes the boolean under the "satellite" key.
     */
    public static void setIsSatellite(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(SATELLITE, b).apply();
    }

    /**
     * Returns false until setIsSatellite stores true.
     */
    public static boolean getIsSatellite(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(SATELLITE, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(SATELLITE, false);
    }


    /**
     * The fallback is the current loadReplace, not a fixed string. If COUNTRY_CODE was never
     * stored and setDefaultLanguage(ctx, "en") ran earlier in this process, this returns "en";
     * after a process restart the same call returns "fa".
     */
    public static String getCountryCode(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(COUNTRY_CODE, loadReplace);
        else
            return getSharedPreferences(App.getAppContext()).getString(COUNTRY_CODE, loadReplace);
    }

    /**
     * A null b stores the current loadReplace instead of removing the key. This setter never
     * changes loadReplace itself.
     */
    public static void setCountryCode(Context context, String b) {
        // Reassigns the parameter once so that the following write uses the substituted context.
        context = context != null ? context : App.getAppContext();
        getSharedPreferences(context).edit().putString(COUNTRY_CODE, b != null ? b : loadReplace).apply();
    }

    /**
     * Falls back to loadReplace when DEFAULT_LANGUAGE is unset, the same in-memory default that
     * getCountryCode uses.
     */
    public static String getDefaultLanguage(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(DEFAULT_LANGUAGE, loadReplace);
        else
            return getSharedPreferences(App.getAppContext()).getString(DEFAULT_LANGUAGE, loadReplace);
    }

    /**
     * Updates loadReplace first and then stores it. For example, setDefaultLanguage(ctx, "en")
     * stores "en" and makes later fallbacks "en". A following setDefaultLanguage(ctx, null) keeps
     * loadReplace at "en" and writes "en" again.
     */
    public static void setDefaultLanguage(Context context, String b) {
        context = context != null ? context : App.getAppContext();
        // A null b leaves loadReplace as it was, so the write below re-stores the previous value
        // rather than removing the key.
        if (b != null)
            loadReplace = b;

        // Writes loadReplace rather than b, which makes the stored language and the in-memory
        // fallback equal after this call.
        getSharedPreferences(context).edit().putString(DEFAULT_LANGUAGE, loadReplace).apply();
    }


    /**
     * Persists the flag that getBageNotification reads back.
     */
    public static void setBageNotification(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(BAGE_NOTIFICATION, b).apply();
    }

    /**
     * Returns false until setFirstLogin stores true.
     */
    public static boolean getFirstLogin(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(FIRST_LOGIN, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(FIRST_LOGIN, false);
    }

    /**
     * Writes the boolean under FIRST_LOGIN with apply().
     */
    public static void setFirstLogin(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(FIRST_LOGIN, b).apply();
    }


    /**
     * Reads the flag under FANCY_SHOW_CACE_VIEW with fallback false.
     */
    public static boolean getFancyShow(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(FANCY_SHOW_CACE_VIEW, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(FANCY_SHOW_CACE_VIEW, false);
    }


    /**
     * Persists the flag that getFancyShow reads back.
     */
    public static void setFancyShow(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(FANCY_SHOW_CACE_VIEW, b).apply();
    }



    /**
     * Reads the flag written by setIsFromNotification, with fallback false.
     */
    public static boolean getIsFromNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(IS_FROM_NOTIFICATION, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(IS_FROM_NOTIFICATION, false);
    }

    /**
     * Takes a primitive boolean, while the matching getter returns a boxed Boolean.
     */
    public static void setEditDeviceShowList(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(EDIT_DEVICE_SHOW_LIST, b).apply();
    }

    /**
     * Returns false, boxed, when EDIT_DEVICE_SHOW_LIST has never been written.
     */
    public static Boolean getEditDeviceShwoList(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(EDIT_DEVICE_SHOW_LIST, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(EDIT_DEVICE_SHOW_LIST, false);
    }

    /**
     * Writes the boolean under EDIT_DEVICE, a key separate from EDIT_DEVICE_SHOW_LIST.
     */
    public static void setEditDevice(Context context, boolean b) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(EDIT_DEVICE, b).apply();
    }

    /**
     * Returns false until setEditDevice stores true.
     */
    public static boolean getEditDevice(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(EDIT_DEVICE, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(EDIT_DEVICE, false);
    }


    /**
     * Writes OPEN_NOTIFICATION, independent of the ticket and news open flags.
     */
    public static void setOpenNotification(Context context, boolean isOpen) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(OPEN_NOTIFICATION, isOpen).apply();
    }

    /**
     * Returns false when the key has never been written.
     */
    public static boolean getOpenNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(OPEN_NOTIFICATION, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(OPEN_NOTIFICATION, false);
    }

    /**
     * Writes OPEN_TICKET_NOTIFICATION only.
     */
    public static void setOpenTicketNotification(Context context, boolean isOpen) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(OPEN_TICKET_NOTIFICATION, isOpen).apply();
    }

    /**
     * Returns false until setOpenTicketNotification stores true.
     */
    public static boolean getOpenTicketNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(OPEN_TICKET_NOTIFICATION, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(OPEN_TICKET_NOTIFICATION, false);
    }

    /**
     * Writes OPEN_NEWS_NOTIFICATION only.
     */
    public static void setOpenNewsNotification(Context context, boolean isOpen) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(OPEN_NEWS_NOTIFICATION, isOpen).apply();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getOpenNewsNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getBoolean(OPEN_NEWS_NOTIFICATION, false);
        else
            return getSharedPreferences(App.getAppContext()).getBoolean(OPEN_NEWS_NOTIFICATION, false);
    }

    /**
     * Stores the int under ID_TICKET_NOTIFICATION, separate from the TICKET_ID key.
     */
    public static void setIdTicketNotification(Context context, int idTicket) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(ID_TICKET_NOTIFICATION, idTicket).apply();
    }

    /**
     * Returns -1 when unset, so a stored id of 0 can be told apart from no id.
     */
    public static int getIdTicketNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(ID_TICKET_NOTIFICATION, -1);
        else
            return getSharedPreferences(App.getAppContext()).getInt(ID_TICKET_NOTIFICATION, -1);
    }

    /**
     * A null title removes the key, and the getter then returns an empty string.
     */
    public static void setSubjectTicketNotification(Context context, String title) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(SUBJECT_TICKET_NOTIFICATION, title).apply();
    }

    /**
     * Returns an empty string when no subject has been stored.
     */
    public static String getSubjectTicketNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(SUBJECT_TICKET_NOTIFICATION, "");
        else
            return getSharedPreferences(App.getAppContext()).getString(SUBJECT_TICKET_NOTIFICATION, "");
    }

    /**
     * The alarm id is stored as a string, while the news id is stored as an int.
     */
    public static void setIdAlarmNotification(Context context, String idAlarm) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(ID_ALARM_NOTIFICATION, idAlarm).apply();
    }

    /**
     * Returns an empty string when no alarm id has been stored.
     */
    public static String getIdAlarmNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(ID_ALARM_NOTIFICATION, "");
        else
            return getSharedPreferences(App.getAppContext()).getString(ID_ALARM_NOTIFICATION, "");
    }

    /**
     * Stores the int under ID_NEWS_NOTIFICATION.
     */
    public static void setIdNewsNotification(Context context, int idAlarm) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(ID_NEWS_NOTIFICATION, idAlarm).apply();
    }

    /**
     * Returns -1 when no news id has been stored.
     */
    public static int getIdNewsNotification(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(ID_NEWS_NOTIFICATION, -1);
        else
            return getSharedPreferences(App.getAppContext()).getInt(ID_NEWS_NOTIFICATION, -1);
    }

    /**
     * Stores the int under LAST_NEWS_ID, a key separate from ID_NEWS_NOTIFICATION.
     */
    public static void setLastNewsId(Context context, int idAlarm) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(LAST_NEWS_ID, idAlarm).apply();
    }

    /**
     * Returns -1 when unset; since -1 is below every non-negative id, comparing any real id
     * against an unset value finds the real id greater.
     */
    public static int getLastNewsId(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(LAST_NEWS_ID, -1);
        else
            return getSharedPreferences(App.getAppContext()).getInt(LAST_NEWS_ID, -1);
    }


    /**
     * A null string removes the key, and getPassword then returns an empty string.
     */
    public static void setPassword(Context context, String string) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(PASS, string).apply();
    }

    /**
     * Returns an empty string when nothing is stored.
     */
    public static String getPassword(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(PASS, "");
        else
            return getSharedPreferences(App.getAppContext()).getString(PASS, "");
    }

    /**
     * Falls back to the literal "Default" rather than an empty string.
     */
    public static String getSecure(Context context) {
        if (context != null)
            return getSharedPreferences(context).getString(SECURE, "Default");
        else
            return getSharedPreferences(App.getAppContext()).getString(SECURE, "Default");
    }

    /**
     * A null value removes the key, so the getter returns "Default" again.
     */
    public static void setSecure(Context context, String secure) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putString(SECURE, secure).apply();
    }


    /**
     * Stores any int, including 0, which is also the getter's fallback.
     */
    public static void setMonat(Context context, int id) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(MONAT, id).apply();
    }

    /**
     * Returns 0 when MONAT is unset.
     */
    public static int getMmonat(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(MONAT, 0);
        else
            return getSharedPreferences(App.getAppContext()).getInt(MONAT, 0);
    }


    /**
     * Stores the int under TICKET_ID.
     */
    public static void setTicketId(Context context, int id) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putInt(TICKET_ID, id).apply();
    }

    /**
     * Returns 0 when no ticket id has been stored.
     */
    public static int getTicketID(Context context) {
        if (context != null)
            return getSharedPreferences(context).getInt(TICKET_ID, 0);
        else
            return getSharedPreferences(App.getAppContext()).getInt(TICKET_ID, 0);
    }

    /**
     * Uses the one-expression null fallback; its result matches the if/else form of the other
     * getters.
     */
    public static boolean getShowUpdate(Context context) {
        return getSharedPreferences(context != null ? context : App.getAppContext()).getBoolean(SHOW_UPDATE, false);
    }

    /**
     * Persists the flag under SHOW_UPDATE with apply().
     */
    public static void setShowUpdate(Context context, boolean isTrue) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(SHOW_UPDATE, isTrue).apply();
    }

    /**
     * Returns false until setIsHasCode stores true.
     */
    public static boolean getIsHasCode(Context context) {
        return getSharedPreferences(context != null ? context : App.getAppContext()).getBoolean(HAS_CODE, false);
    }

    /**
     * Writes the boolean under HAS_CODE.
     */
    public static void setIsHasCode(Context context, boolean isTrue) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(HAS_CODE, isTrue).apply();
    }

    /**
     * Reads the "night" key, the same one setIdNight writes.
     */
    public static boolean getIsNight(Context context) {
        return getSharedPreferences(context != null ? context : App.getAppContext()).getBoolean(IN_NIGH, false);
    }

    /**
     * Writes the value that getIsNight reads back.
     */
    public static void setIdNight(Context context, boolean isTrue) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(IN_NIGH, isTrue).apply();
    }


    /**
     * Returns false until setIsRegister stores true.
     */
    public static boolean getIsRegister(Context context) {
        return getSharedPreferences(context != null ? context : App.getAppContext()).getBoolean(IS_REGISTER, false);
    }

    /**
     * Writes the boolean under IS_REGISTER with apply().
     */
    public static void setIsRegister(Context context, boolean isTrue) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(IS_REGISTER, isTrue).apply();
    }


    /**
     * Returns false when IS_LOGIN has never been written; nothing in this class ties this flag to
     * LOGOUT.
     */
    public static boolean getIsLogin(Context context) {
        return getSharedPreferences(context != null ? context : App.getAppContext()).getBoolean(IS_LOGIN, false);
    }

    /**
     * Writes only IS_LOGIN; the LOGOUT flag keeps whatever value it already had.
     */
    public static void setIsLogin(Context context, boolean isTrue) {
        getSharedPreferences(context != null ? context : App.getAppContext()).edit().putBoolean(IS_LOGIN, isTrue).apply();
    }

}
