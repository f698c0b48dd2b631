/*
 * Launches the fullscreen video activity once per groupId/unitId pair and tells the Subscriber
 * from LorlevikRewardedVideoLorlevikEventBus about the launch and about a RESULT_OK close. It
 * saves the launched flag so a recreated fragment does not launch again. The host fragment builds
 * it in onCreate and forwards onResume, onActivityResult and onSaveInstanceState to it. A false
 * return from onResumeTryStartingActivity is the fragment's cue to remove itself.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * {@link LorlevikFullscreenVideoFragmentSupport} と {@link LorlevikFullscreenVideoFragmentPlatform} の中身が
 * ほぼ等しいため、共通の処理をまとめている
 */
public class FullscreenVideoFragmentDelegate {
    public static final String STATE_ACTIVITY_STARTED = "FullscreenVideoFragmentDelegate.STATE_ACTIVITY_STARTED";
    public static final String TAG = "FullscreenVideoFragmentDelegate";

    /**
     * onActivityResult ignores results whose request code differs, so results for other requests
     * the host fragment makes never trigger onClosed.
     */
    public static final int REQUEST_CODE = 23724;

    @NonNull
    public final FragmentWrapper<?> self;
    @NonNull
    public final String groupId;
    @NonNull
    public final String unitId;

    /**
     * Starts false for a fresh fragment and true when restored from a state saved after launch;
     * nothing here sets it back to false.
     */
    public boolean isFullscreenVideoActivityStarted;
    @Nullable
    public final LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber;

    public FullscreenVideoFragmentDelegate(@NonNull FragmentWrapper<?> self, @Nullable Bundle savedInstanceState, @NonNull String groupId, @NonNull String unitId) {
        // The subscriber is looked up once, at construction, so a subscriber registered for the
        // pair later is not seen by this delegate.
        this(self, savedInstanceState, groupId, unitId, LorlevikRewardedVideoLorlevikEventBus.getInstance().getSubscriber(groupId, unitId));
    }

    public FullscreenVideoFragmentDelegate(@NonNull FragmentWrapper<?> self, @Nullable Bundle savedInstanceState, @NonNull String groupId, @NonNull String unitId, @Nullable LorlevikRewardedVideoLorlevikEventBus.Subscriber eventBusSubscriber) {
        this.self = self;
        this.groupId = groupId;
        this.unitId = unitId;
        this.isFullscreenVideoActivityStarted = (savedInstanceState != null) && savedInstanceState.getBoolean(STATE_ACTIVITY_STARTED);
        this.eventBusSubscriber = eventBusSubscriber;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers the activity result before the host's next onResume, so onClosed runs
        // before onResumeTryStartingActivity returns false and the fragment removes itself.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && eventBusSubscriber != null && self.getActivity() != null) {
            eventBusSubscriber.onClosed(self.getActivity());
        }
    }

    /**
     * @return 動画再生のためのActivityが開始されたか
     */
    public boolean onResumeTryStartingActivity() {
        if (eventBusSubscriber == null) {
            LorlevikInternalLog.d(TAG, "onResume: No subscriber found");
            return false;
        }
        if (!isFullscreenVideoActivityStarted) {
            // Set before launching so the resume that follows the video activity's return takes
            // the else branch instead of launching a second time.
            isFullscreenVideoActivityStarted = true;
            Context context = self.getContext();
            if (context == null) {
                throw new IllegalStateException("Context already released.");
            }
            self.startActivityForResult(
                LorlevikFullscreenVideoActivity.createIntent(context, groupId, unitId),
                REQUEST_CODE
            );
            eventBusSubscriber.onOpened();
            return true;
        } else {
            LorlevikInternalLog.d(TAG, "onResume: Already started");
            return false;
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_ACTIVITY_STARTED, isFullscreenVideoActivityStarted);
    }
}
