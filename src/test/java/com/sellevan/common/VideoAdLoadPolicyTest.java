/*
 * retryAt adds a delay to the given time: 30 s at attempt 2, 60 s at attempt 4 after doubling to
 * its cap, and Long.MAX_VALUE at attempt 5.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoAdLoadPolicyTest {
	@Test
	public void retryDelayDoublesUpToTheCapAndStopsAfterTheLastAttempt() {
		assertEquals(1_000 + 30_000, VideoAdLoadPolicy.retryAt(2, 1_000));
		assertEquals(1_000 + 60_000, VideoAdLoadPolicy.retryAt(4, 1_000));
		assertEquals(Long.MAX_VALUE, VideoAdLoadPolicy.retryAt(5, 1_000));
	}
}
