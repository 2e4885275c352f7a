/*
 * Adapts a premium callback to the plain REST callback, passing the operation code and only
 * result.answer, so an error object reaches it as an ordinary answer.
 */
package me.quadaza.lib;

import me.quadaza.lib.base.ApiRestAnswer;
import me.quadaza.lib.interfaces.RestRequestDone;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;

final class PremiumApiCallback implements RestRequestDone {
    final RestRequestPremiumDone callback;

    public PremiumApiCallback(RestRequestPremiumDone callback) {
        this.callback = callback;
    }

    @Override
    public void restOperationDone(Enum operationCode, ApiRestAnswer result) {
        callback.premiumDone(operationCode, result.answer);
    }
}
