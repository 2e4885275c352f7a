package me.quadaza.lib.interfaces;

/**
 * Interface for work with database operations
 */
public interface lFactoryOperationCallback {

    /**
     * Done with operation
     *
     * @param object object
     */
    void operationDone(Object object);

}
