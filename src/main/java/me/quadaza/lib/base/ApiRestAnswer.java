/*
 * Holds a REST reply: a fixed HTTP code and a mutable answer payload set afterwards.
 */
package me.quadaza.lib.base;

public final class ApiRestAnswer {
    public final int code;
    public Object answer;
    public ApiRestAnswer(int httpCode) {
        code = httpCode;
    }
}
