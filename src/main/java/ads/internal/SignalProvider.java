/*
 * Signal source exposing a ResourceFetcher; collectSignals defaults to returning Unit.a at once.
 */
package ads.internal;

import kotlin.Unit;

public interface SignalProvider extends SignalBase {
    default Object collectSignals(tasks.AdSuspendLambda adSuspendLambda) {
        return Unit.a;
    }

    ResourceFetcher getSignalConfig();
}
