/*
 * Adds a long-click notification, with the item position, to the plain click callback.
 */
package me.quadaza.custom.ui.list.interfaces;

public interface IListFullClickCallback extends IListClickCallback {
	void processingLongClick (int pos);
}
