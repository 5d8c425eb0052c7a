/*
 * Reports whether an email send ended in success or failure.
 */
package com.apps.marpharma;

public interface EmailCallback {
    void onSuccess();
    void onFailure();
}
