/*
 * Final ad loader that forwards its request factory, error reporter, callback, scope and task
 * runner to AdLoaderBase and adds no behavior of its own.
 */
package ads.internal;

import ads_mobile_sdk.AdCallback;
import ads_mobile_sdk.AdErrorReporter;
import ads_mobile_sdk.AdLoaderBase;
import ads_mobile_sdk.AdRequestFactory;
import ads_mobile_sdk.TaskRunner;

public final class BaseAdLoader extends AdLoaderBase {
    public BaseAdLoader(AdRequestFactory adRequestFactory, AdErrorReporter adErrorReporter, AdCallback adCallback, runtime.Scope scope, TaskRunner taskRunner) {
        super(adRequestFactory, adErrorReporter, adCallback, scope, taskRunner);
    }
}
