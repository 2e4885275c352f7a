/*
 * Names the bundled font files; getPath appends .ttf to the constant name, giving Lato_Bold.ttf
 * for Lato_Bold.
 */
package com.quadaza.scade.application.consts;

public enum CustomTypeface {
    Lato_Light,
    Lato_Medium,
    Lato_Regular,
    Lato_Bold,
    ;

    public String getPath() {
        return name() + ".ttf";
    }
}
