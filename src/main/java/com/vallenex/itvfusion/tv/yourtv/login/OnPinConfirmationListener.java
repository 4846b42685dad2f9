package com.vallenex.itvfusion.tv.yourtv.login;

/**
 * Told when a PIN step (login PIN, purchase PIN) has accepted the typed PIN. A wrong PIN is
 * handled by the step itself and never reaches the listener.
 */
public interface OnPinConfirmationListener {

    void onSuccess();
}
