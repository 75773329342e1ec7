/*
 * Callback run when an asynchronous step, such as player preparation or an interstitial, ends.
 */
package app.db;

public interface OnCompleteListener {
    void onComplete();
}
