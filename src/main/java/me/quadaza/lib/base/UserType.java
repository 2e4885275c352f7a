package me.quadaza.lib.base;

/**
 * Three constants. Inside this enum, the simple name System means the constant, not
 * java.lang.System.
 */
public enum UserType {
    User,
    System,
    Promo;
}
