/*
 * Handles one ResponseEvent, taking a Continuation for asynchronous completion.
 */
package ads.internal;

import ads_mobile_sdk.ResponseEvent;

public interface ResponseHandler {
    Object handle(ResponseEvent responseEvent, coroutines.Continuation continuation);
}
