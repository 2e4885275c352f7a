/*
 * Applies each given table through the shared lDataBase in array order, skipping nulls, then logs
 * the time and calls the callback with null.
 */
package me.quadaza.lib.classes;

import me.quadaza.lib.interfaces.lFactoryOperationCallback;

public class lProcessingFactoryObject extends __lFactoryObject {

    public final lTable[] tables;

    public lProcessingFactoryObject(lFactoryOperationCallback callback, lTable... tables) {
        super(callback);
        this.tables = tables;
    }

    @Override
    public void run() {
        for (lTable t : tables) {
            if (t != null) {
                lFactory.getDataBase().processing(t);
            }
        }
        // Reached only if every table succeeded; an exception skips the callback.
        super.run();
    }

    @Override
    public Object getData() {
        return null;
    }

}
