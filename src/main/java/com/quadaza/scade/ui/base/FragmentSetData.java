/*
 * Single-method hook that passes an untyped data object to an implementer.
 */
package com.quadaza.scade.ui.base;

public interface FragmentSetData
{
	public void setupData(Object data);
}
