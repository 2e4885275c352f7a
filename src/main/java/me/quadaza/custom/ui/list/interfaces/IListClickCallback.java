/*
 * Receives the adapter position of a list item that was clicked.
 */
package me.quadaza.custom.ui.list.interfaces;

public interface IListClickCallback {
    void processingItemClick (int pos);
}
