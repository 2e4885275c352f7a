/*
 * Receives the final bitmap once an avatar view has set its image.
 */
package me.quadaza.custom.ui.widget;

import android.graphics.Bitmap;

public interface AvatarLoading {
	void done (final Bitmap b);
}
