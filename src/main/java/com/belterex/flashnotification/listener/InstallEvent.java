package com.belterex.flashnotification.listener;

/**
 * Called when the user chooses to install the app an AppDialog promotes.
 */
public interface InstallEvent {
    /**
     * Runs after the dialog has been dismissed. An unset listener is simply skipped.
     */
    void install();
}
