package me.quadaza.lib.interfaces;

import me.quadaza.lib.classes.lField;

/**
 * Implemented by the table Field enums, which supply name() themselves.
 */
public interface lEnumField {

    boolean isUnique();

    int getType();

    /**
     * Get list links
     *
     * @return list
     */
    lField[] getLinks();

    /**
     * Get field name
     **/
    String name();

}
