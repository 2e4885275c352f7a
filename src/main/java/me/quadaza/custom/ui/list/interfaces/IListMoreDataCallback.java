/*
 * Single-method callback, taking no arguments, invoked to request more list data.
 */
package me.quadaza.custom.ui.list.interfaces;

public interface IListMoreDataCallback {
	void needMoreData ();
}
