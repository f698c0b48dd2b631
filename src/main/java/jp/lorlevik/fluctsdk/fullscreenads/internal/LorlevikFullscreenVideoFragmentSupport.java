/*
 * Runs the same launch-and-remove flow as LorlevikFullscreenVideoFragmentPlatform, but on
 * androidx.fragment.app.Fragment. The ids are carried in arguments under this class's own keys,
 * and every decision is left to FullscreenVideoFragmentDelegate. There is no onCreateView
 * override, so the base class supplies the view.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * 全画面広告動画再生用のFragment
 * {@link LorlevikFullscreenVideoActivity} の表示をホストする
 *
 * @see LorlevikFullscreenVideoFragmentPlatform
 */
public class LorlevikFullscreenVideoFragmentSupport extends Fragment {
    /**
     * These keys differ from the Platform fragment's keys, so each fragment type must read the
     * arguments written by its own createInstance.
     */
    public static final String EXTRA_GROUP_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentSupport.GROUP_ID";
    public static final String EXTRA_UNIT_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentSupport.UNIT_ID";

    @NonNull
    public FullscreenVideoFragmentDelegate delegate;

    /**
     * `androidx.fragment.app.Fragment` を作成して返す factory method
     *
     * @param groupId groupId
     * @param unitId unitId
     * @return `jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentSupport`
     */
    public static LorlevikFullscreenVideoFragmentSupport createInstance(@NonNull String groupId, @NonNull String unitId) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_GROUP_ID, groupId);
        arguments.putString(EXTRA_UNIT_ID, unitId);
        LorlevikFullscreenVideoFragmentSupport fragment = new LorlevikFullscreenVideoFragmentSupport();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the arguments each time onCreate runs, including after recreation;
        // savedInstanceState restores whether the video activity was already launched.
        delegate = new FullscreenVideoFragmentDelegate(
                FragmentWrapper.from(this),
                savedInstanceState,
                getArguments().getString(EXTRA_GROUP_ID),
                getArguments().getString(EXTRA_UNIT_ID)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the delegate does not launch, this fragment removes itself in a new transaction on
        // the support fragment manager reached through f().
        if (!delegate.onResumeTryStartingActivity()) {
            f().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }
}
