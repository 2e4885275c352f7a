package com.quadaza.scade.application.utils;

/**
 * Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerName {
    /**
     * Entries carry no fields; callers tell trackers apart by the constant alone.
     */
    APP_TRACKER_SCREEN(),
    APP_TRACKER_USER_ACTION_DISLIKE(),
    APP_TRACKER_USER_ACTION_PHOTO(),
    APP_TRACKER_PHOTO_NOT_LOADED()
}
