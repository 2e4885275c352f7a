// Part of the start command's host (the Android stand-in, not the app): the device's soft keyboard. While the
// app has it shown (InputMethodManager), it covers the bottom two fifths of the screen: the visible frame of a
// window ends above it, and the window is laid out again when it rises or falls, as on a phone. (Robolectric takes
// one shadow a class: this one answers for the linear layouts, as the app's input bar that watches the keyboard.)
package host;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@Implements(LinearLayout.class)
public class Keyboard extends ShadowLinearLayout {

    private static InputMethodManager input() {
        return (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** The keyboard lays the screen on top out again when it shows or hides. */
    public static void install(Supplier<View> screen) {
        shadowOf(input()).setSoftInputVisibilityHandler(shown -> screen.get().requestLayout());
    }

    @Override
    protected void getWindowVisibleDisplayFrame(Rect outRect) {
        super.getWindowVisibleDisplayFrame(outRect);
        if (shadowOf(input()).isSoftInputVisible()) {
            outRect.bottom -= outRect.height() * 2 / 5;
        }
    }
}
