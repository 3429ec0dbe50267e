package com.sellevan.common;

import io.didomi.sdk.functionalinterfaces.DidomiCallable;

/**
 * Didomi's callback for a DidomiPlatformExtension: kind 0 reports an error, kind 1 readiness.
 */
public class MotionListener implements DidomiCallable {

    private final DidomiPlatformExtension m_extension;
    private final int m_kind;

    public MotionListener(DidomiPlatformExtension extension, int kind) {
        m_extension = extension;
        m_kind = kind;
    }

    @Override
    public void call() {
        if (m_kind == 0) {
            m_extension.onError();
        } else {
            m_extension.onReady();
        }
    }
}
