package com.apps.marpharma;

/**
 * Receives the confirm button of an AppHelper alert. Home and AllPharmacies implement it for the
 * alerts they show.
 */
public interface ConfirmationCallback {
    void onConfirm();
}
