/*
 * Concrete ad pipeline that adds nothing to PipelineBase beyond a public constructor.
 */
package ads.internal;

import ads_mobile_sdk.AdFormatType;
import ads_mobile_sdk.EventPublisher;
import ads_mobile_sdk.PipelineBase;
import ads_mobile_sdk.TaskRunner;

import android.content.Context;

public final class AdPipeline extends PipelineBase {
    /**
     * Passes all nine dependencies to PipelineBase unchanged and in the same order.
     */
    public AdPipeline(Context context, runtime.Scope scope, EventBus eventBus, EventPublisher eventPublisher, AdStorage adStorage, TaskRunner taskRunner, AdFormatType adFormatType, ads_mobile_sdk.AdSettings adSettings, ads_mobile_sdk.AdConfig adConfig) {
        super(context, scope, eventBus, eventPublisher, adStorage, taskRunner, adFormatType, adSettings, adConfig);
    }
}
