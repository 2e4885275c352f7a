package me.quadaza.lib.interfaces;

/**
 * Interface for work with database operations
 */
public interface lFactoryProcessingCallback {

    /**
     * Done with processing
     */
    void processingDone();

}
