/*
 * Connects a native game layer to the Facebook SDK for login, the current player's profile, the
 * friends list and game-request invites. Results are plain strings such as "success", "pending",
 * "cancel" and "failed", or JSON text. They are either returned directly or delivered later
 * through the native onLoginResult and onGetFriendsResult methods, which are only called from the
 * UI thread. The constructor initializes the SDK when needed and creates one CallbackManager that
 * both login and the invite dialog register on, so the host activity must forward its results to
 * onActivityResult. dispose stops any profile tracker still waiting after a login.
 */
package com.ralnoren.openhouse;

import android.content.Intent;
import android.os.Bundle;

import com.GHL.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApi
{
    private final static String TAG = "FBApi";
    // request code offset passed to the Facebook SDK
    private final static int SDK_REQUEST_CODE_OFFSETS = 0xface;

    /**
     * Used as the SDK context, as the host of the login UI and invite dialog, and to post native
     * callbacks to the UI thread.
     */
    private com.sandbox.Activity m_activity = null;
    /**
     * Shared by the login callback and the invite dialog callback; it only fires them when
     * onActivityResult passes results into it.
     */
    private CallbackManager callbackManager;

    /**
     * Non-null only while a successful login is waiting for its profile to load.
     */
    private ProfileTracker m_profileTracker;
    /**
     * Created on the first invite and kept, so its callback is registered once per instance.
     */
    private GameRequestDialog requestDialog;
    /**
     * Makes dispose run its cleanup at most once.
     */
    private boolean m_disposed = false;

    public FacebookApi(com.sandbox.Activity activity)
    {
        m_activity = activity;
        try
        {

            // Initializes the SDK only once per process; the offset sets the range of request
            // codes the SDK uses for its activities.
            if (!FacebookSdk.isInitialized())
            {
                FacebookSdk.sdkInitialize(m_activity.getApplicationContext(), SDK_REQUEST_CODE_OFFSETS);
            }

            callbackManager = CallbackManager.Factory.create();

            // One login callback per instance turns each SDK login outcome into a string for the
            // native side.
            LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "CB::onSuccess");
                        // Drops a tracker left from an earlier login so that only one waits at a
                        // time.
                        if (m_profileTracker != null)
                        {
                            m_profileTracker.stopTracking();
                            m_profileTracker = null;
                        }
                        // Right after login the profile may not be loaded yet, so "pending" is
                        // reported now and "success" follows when the tracker sees the profile
                        // change.
                        if (Profile.getCurrentProfile() == null)
                        {
                            onLoginResultSafe("pending");
                            m_profileTracker = new ProfileTracker()
                            {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
                                {
                                    // Stops after the first change so "success" is sent once; the
                                    // new profile itself is not checked.
                                    m_profileTracker.stopTracking();
                                    m_profileTracker = null;
                                    onLoginResultSafe("success");
                                }
                            };
                        }
                        else
                        {
                            onLoginResultSafe("success");
                        }

                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "CB::onCancel");
                        onLoginResultSafe("cancel");
                    }

                    @Override
                    public void onError(FacebookException exception){
                        Log.e(TAG, "CB::onError");
                        onLoginResultSafe("failed");
                    }
                });
        }
        catch (Exception e)
        {
            // A failure here is only logged, which leaves the object without a callback manager or
            // login callback.
            Log.e(TAG, "construct error: " + e.toString());
        }
    }

    public void dispose()
    {
        if (m_disposed)
            return;
        m_disposed = true;

        if (m_profileTracker != null)
        {
            m_profileTracker.stopTracking();
            m_profileTracker = null;
        }
    }

    /**
     * Returns true when the SDK consumed the result; the activity should call this for every
     * result it gets.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns "success" at once if an access token exists; with mode "force_ui" it opens the login
     * UI and returns "pending", and the final outcome arrives through onLoginResult. Any other
     * mode, a null mode (its equals call throws and is caught) or an SDK exception gives "failed".
     */
    public String logIn(String mode)
    {
        try
        {
            if (AccessToken.getCurrentAccessToken() != null)
            {
                Log.i(TAG, "logIn success");
                return "success";
            }

            if (mode.equals("force_ui"))
            {
                Log.i(TAG, "logIn start");
                // user_friends is the permission the /me/friends query in getFriends relies on.
                LoginManager.getInstance().logInWithReadPermissions(m_activity, Arrays.asList("public_profile", "user_friends"));
                return "pending";
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "logIn error: " + e.toString());
        }

        Log.i(TAG, "logIn failed " + mode);
        return "failed";
    }

    public void logOut()
    {
        try
        {
            LoginManager.getInstance().logOut();
        }
        catch (Exception e)
        {
            Log.e(TAG, "logOut error: " + e.toString());
        }
    }

    /**
     * Returns JSON such as {"id":…,"name":…,"avatar":…} with a 128x128 picture URI, or "failed"
     * when there is no token, the profile is not loaded yet, or building the JSON fails.
     */
    public String getPlayer()
    {
        if (AccessToken.getCurrentAccessToken() == null)
            return "failed";

        Profile profile = Profile.getCurrentProfile();

        if (profile != null)
        {
            try
            {
                JSONObject player = new JSONObject();
                player.put("id", profile.getId());
                player.put("name", profile.getName());
                player.put("avatar", profile.getProfilePictureUri(128, 128).toString());
                return player.toString();
            }
            catch (JSONException e)
            {

            }
        }

        return "failed";
    }

    /**
     * Copies picture.data.url into "avatar"; if any level is missing, the friend is kept without
     * an avatar.
     */
    private void setAvatar(JSONObject friend, JSONObject src)
    {
        try
        {
            String url = src.getJSONObject("picture").getJSONObject("data").getString("url");
            friend.put("avatar", url);
        }
        catch (JSONException e)
        {

        }
    }

    /**
     * Starts an asynchronous Graph request and returns "pending"; the JSON array of {id, name,
     * avatar} or "failed" arrives later through onGetFriendsResult. Without a token, or if the
     * request cannot be started, it returns "failed" at once.
     */
    public String getFriends()
    {
        if (AccessToken.getCurrentAccessToken() == null)
        {
            Log.d("FB", "getFriends failed");
            return "failed";
        }
        Log.d("FB", "getFriends start");
        try
        {
            Bundle parameters = new Bundle();
            // Asks for a 128x128 picture so the response carries the picture.data.url path that
            // setAvatar reads.
            parameters.putString("fields", "id, name, picture.width(128).height(128)");
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback()
                    {
                        public void onCompleted(GraphResponse response)
                        {
                            /* handle the result */
                            if (response.getError() == null)
                            {
                                try
                                {
                                    JSONObject json = response.getJSONObject();
                                    JSONArray res = new JSONArray();
                                    JSONArray friends = json.getJSONArray("data");
                                    // Each entry is parsed on its own, so an entry without an id
                                    // or a name is skipped rather than failing the whole list.
                                    for (int i = 0; i < friends.length(); ++i)
                                    {
                                        try
                                        {
                                            JSONObject friend = new JSONObject();
                                            friend.put("id", friends.getJSONObject(i).getString("id"));
                                            friend.put("name", friends.getJSONObject(i).getString("name"));
                                            setAvatar(friend, friends.getJSONObject(i));
                                            res.put(friend);
                                        }
                                        catch (JSONException e)
                                        {

                                        }
                                    }
                                    Log.d("FB", "getFriends result: " + res.toString());
                                    onGetFriendsResultSafe(res.toString());
                                    // Returns so a successful list is not followed by the "failed"
                                    // call below.
                                    return;
                                }
                                catch (JSONException e)
                                {
                                }
                            }
                            // Reached on a Graph error or when the response has no "data" array.
                            onGetFriendsResultSafe("failed");
                        }
                    }
            ).executeAsync();
            return "pending";
        }
        catch (Exception e)
        {
            Log.e(TAG, "getFriends error: " + e.toString());
            return "failed";
        }
    }

    /**
     * Expects JSON with "message" and "title"; bad JSON or a missing key is logged and no dialog
     * is shown. The outcome is only logged and nothing is reported to the native side.
     */
    public void inviteFriends(String data_st)
    {
        try
        {
            Log.i(TAG, "inviteFriends");
            JSONObject data = new JSONObject(data_st);

            if (requestDialog == null)
            {
                Log.i(TAG, "create requestDialog");
                requestDialog = new GameRequestDialog(m_activity);
                requestDialog.registerCallback(callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>()
                    {
                        @Override
                        public void onSuccess(GameRequestDialog.Result res)
                        {
                            Log.i(TAG, "invite success: " + res.getRequestId());
                        }

                        @Override
                        public void onCancel()
                        {
                            Log.i(TAG, "invite cancel");
                        }

                        @Override
                        public void onError(FacebookException error)
                        {
                            Log.e(TAG, "invite error: " + error.toString());
                        }
                    }
                );
            }

            // The APP_NON_USERS filter limits the recipient picker to friends who do not use the
            // app yet.
            GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(data.getString("message"))
                .setTitle(data.getString("title"))
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();

            requestDialog.show(content);
        }
        catch (Exception e)
        {
            Log.e(TAG, "inviteFriends failed: " + e.toString());
        }
    }

    /**
     * Posts the result to the UI thread, so the native side gets it there whichever thread the SDK
     * reported from.
     */
    private void onLoginResultSafe(final String resp_st)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                onLoginResult(resp_st);
            }
        });
    }

    /**
     * Implemented natively; it receives "pending", "success", "cancel" or "failed".
     */
    static private native void onLoginResult(String resp_st);

    private void onGetFriendsResultSafe(final String resp_st)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                onGetFriendsResult(resp_st);
            }
        });
    }

    /**
     * Implemented natively; it receives the friends JSON array text or "failed".
     */
    static private native void onGetFriendsResult(String resp_st);

}
