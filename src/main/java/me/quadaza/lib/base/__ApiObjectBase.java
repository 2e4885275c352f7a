/*
 * Base for parcelable API objects. It supplies a lock for subclasses, a zero describeContents and
 * a class-name toString. Its defaults take effect unless overridden: update and createListValues
 * throw NoSuchMethodException, and asThis answers false.
 */
package me.quadaza.lib.base;

import android.os.Parcelable;

import java.util.ArrayList;

import me.quadaza.lib.classes.lField;
import me.quadaza.lib.classes.lTable;
import me.quadaza.lib.interfaces.ListCheck;

import proguard.annotation.Keep;

public abstract class __ApiObjectBase implements Parcelable, ListCheck {
    /**
     * Subclasses wait and notify on this lock. A subclass field with the same name hides it.
     */
    protected final Object block = new Object();

    public static String addDivider () {
        return " :: ";
    }

    @Keep
    public boolean isThisClass (Object object) {
        // Compares the argument with this object's Class, so pass a Class such as LikeEvent.class.
        // An ordinary instance gives false, and null throws NullPointerException.
        return object.equals(getClass());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    @Override
    @Keep
    public void update(ListCheck info) throws NoSuchMethodException {
        throw new NoSuchMethodException();
    }

    public ArrayList<lField> createListValues(lTable table) throws NoSuchMethodException {
        throw new NoSuchMethodException();
    }

    @Keep
    public boolean asThis (String id) {
        return false;
    }
}
