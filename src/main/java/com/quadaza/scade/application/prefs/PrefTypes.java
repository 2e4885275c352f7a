/*
 * Value kinds that SharedPrefHelper switches on to choose the matching SharedPreferences getter or
 * setter.
 */
package com.quadaza.scade.application.prefs;

public enum PrefTypes {
    STR,
    INT,
    LONG,
    FLOAT,
    BOOL,
}
