/*
 * Callback that receives database log text; each implementation decides where it goes.
 */
package me.quadaza.lib.interfaces;

public interface DataBaseLogCallback {

    void write(String text);

}
