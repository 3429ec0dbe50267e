package com.ralnoren.openhouse;

import com.GHL.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

/**
 * Rewarded-video bridge to ironSource. Events, readiness, rewards and errors are forwarded to
 * native as strings.
 */
public class VideoAdApi implements RewardedVideoListener
{
    private static final String TAG = "video_ad";

    private static final String APP_KEY = "IRONSOURCE_APP_KEY";

    private com.sandbox.Activity m_activity = null;

    public VideoAdApi(com.sandbox.Activity activity)
    {
        m_activity = activity;
    }

    public void destroy()
    {
        m_activity = null;
    }

    /**
     * Must succeed before ads can show. Returns false after destroy or if init throws.
     */
    public boolean setup(String user_id)
    {
        Log.d(TAG, "setup");
        if (m_activity == null)
            return false;

        try
        {
            IronSource.setUserId(user_id);
            IronSource.init(m_activity, APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.setRewardedVideoListener(this);
            return true;
        }
        catch (Exception e)
        {
            Log.e("[vad]", "setup failed: " + e.toString());
        }
        return false;
    }

    public void clearVideoAd()
    {
        m_request_data = null;
    }

    /**
     * Sends a reward that was earned but not sent yet, then clears the pending request.
     */
    public void checkVideoAd()
    {
        if (m_request_data != null && m_request_data.has("rewardName"))
            sendReward();
        m_request_data = null;
    }

    public boolean isVideoAdReady(String placement)
    {
        try
        {
            if (!IronSource.isRewardedVideoAvailable())
                return false;
            if (placement != null && IronSource.isRewardedVideoPlacementCapped(placement))
                return false;
            return true;
        }
        catch (Exception e)
        {
            Log.e("[vad]", "isVideoAdReady failed: " + e.toString());
        }
        return false;
    }

    /**
     * Static, so it is shared by all instances. It holds the last showVideoAd request, and a
     * reward is reported only while it is set.
     */
    private static JSONObject m_request_data;

    public boolean showVideoAd(String data_st)
    {
        Log.d(TAG, "showVideoAd");
        if (m_activity == null)
            return false;

        try
        {
            // Stored before the readiness check, so a refused show still leaves it set until
            // clearVideoAd or checkVideoAd.
            m_request_data = new JSONObject(data_st);
            String placement = m_request_data.optString("placement");
            // An absent or empty placement becomes null: the default placement is used and the
            // capping check is skipped.
            if (placement.isEmpty()) placement = null;

            if (!isVideoAdReady(placement))
                return false;

            IronSource.showRewardedVideo(placement);
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "showVideoAd failed: " + e.toString());
        }
        return false;
    }

    /**
     * Invoked when the RewardedVideo ad view has opened.
     * Your Activity will lose focus. Please avoid performing heavy
     * tasks till the video ad will be closed.
     */
    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.d(TAG, "onRewardedVideoAdOpened");
        notifyEvent("video_did_open");
    }

    /**
     * Invoked when the RewardedVideo ad view is about to be closed.
     * Your activity will now regain its focus.
     */
    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.d(TAG, "onRewardedVideoAdClosed");
        notifyEvent("video_did_close");
    }

    /**
     * Invoked when there is a change in the ad availability status.
     *
     * @param available - value will change to true when rewarded videos are *available.
     *                  You can then show the video by calling showRewardedVideo().
     *                  Value will change to false when no videos are available.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available)
    {
        //Change the in-app 'Traffic Driver' state according to availability.
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
        // Reports readiness for the default placement, recomputed rather than taken from the
        // argument.
        notifyReady(isVideoAdReady(null) ? "true" : "false");
    }

    /*
        Invoked when the video ad starts playing.
     */
    @Override
    public void onRewardedVideoAdStarted()
    {
        Log.d(TAG, "onRewardedVideoAdStarted");
        notifyEvent("video_did_start");
    }

    /*
        Invoked when the video ad finishes playing.
     */
    @Override
    public void onRewardedVideoAdEnded()
    {
        Log.d(TAG, "onRewardedVideoAdEnded");
        notifyEvent("video_did_end");
    }

    /**
     * Needs both a pending request and an activity; after destroy nothing is sent.
     */
    void sendReward()
    {
        try
        {
            if (m_request_data == null)
                return;

            if (m_activity == null)
                return;

            Log.e(TAG, "sendReward: " + m_request_data.toString());
            notifyReward(m_request_data.toString());
            m_request_data = null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "sendReward failed: " + e.toString());
        }
    }

    /**
     * Invoked when the user completed the video and should be rewarded.
     * If using server-to-server callbacks you may ignore this events and wait *for the callback from the ironSource server.
     *
     * @param placement - the Placement the user completed a video from.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        try
        {
            // A reward that arrives without a showVideoAd request is ignored.
            if (m_request_data == null)
            {
                Log.e(TAG, "video reward dnt requested");
                return;
            }
            // Reward details are added to the request JSON before sending. Once sent, the request
            // is cleared.
            m_request_data.put("placementName", placement.getPlacementName());
            m_request_data.put("rewardName", placement.getRewardName());
            m_request_data.put("rewardAmount", placement.getRewardAmount());
            sendReward();
        }
        catch (Exception e)
        {
            Log.e(TAG, "onRewardedVideoAdRewarded failed: " + e.toString());
        }
    }

    /*
        Invoked when the Rewarded Video failed to show
        @param error - the reason the Rewarded Video failed to show
     */
    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error)
    {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + error);
        notifyError(error.toString());
    }

    /**
     * Invoked when the video ad was clicked.
     * This callback is not supported by all networks, and we recommend using it only if
     * it's supported by all networks you included in your build.
     *
     * @param placement - the Placement the user clicked in.
     */
    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        Log.d(TAG, "onRewardedVideoAdClicked " + placement);
        notifyEvent("video_click");
    }

    static private native void notifyReward(String data_st);
    static private native void notifyEvent(String data_st);
    static private native void notifyReady(String data_st);
    static private native void notifyError(String data_st);
}
