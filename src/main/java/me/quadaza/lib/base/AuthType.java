package me.quadaza.lib.base;

/**
 * Four bare constants with no fields; ordinal() runs from Instagram 0 to Uid 3.
 */
public enum AuthType {
    Instagram,
    VK,
    Facebook,
    Uid;
}
