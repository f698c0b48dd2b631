/*
 * Hosts the fullscreen video launch inside a framework android.app.Fragment. The group and unit
 * ids travel in the argument Bundle, and onCreate builds a FullscreenVideoFragmentDelegate from
 * them and from the saved state. The activity result, resume and save callbacks are then forwarded
 * to that delegate. On resume, when the delegate does not start the video activity, the fragment
 * removes itself from its activity's fragment manager.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.lorlevik.fluctsdk.fullscreenads.R;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

/**
 * 全画面広告動画再生用のFragment
 * {@link LorlevikFullscreenVideoActivity} の表示のホストとなる
 */
public class LorlevikFullscreenVideoFragmentPlatform extends Fragment {
    public static final String EXTRA_GROUP_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentPlatform.EXTRA_GROUP_ID";
    public static final String EXTRA_UNIT_ID = "jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentPlatform.EXTRA_UNIT_ID";

    @NonNull
    public FullscreenVideoFragmentDelegate delegate;

    /**
     * `android.app.Fragment` を作成して返す factory method
     * 戻り値をFragmentTransactionに渡し、画面上に配置する
     *
     * 全画面広告動画のActivityを開始できなかった場合、`onResume` で自身を取り除く
     *
     * @param groupId groupId
     * @param unitId unitId
     * @return `jp.lorlevik.fluctsdk.fullscreenads.internal.LorlevikFullscreenVideoFragmentPlatform`
     */
    public static LorlevikFullscreenVideoFragmentPlatform createInstance(@NonNull String groupId, @NonNull String unitId) {
        // The ids go into arguments because the framework keeps a fragment's arguments and
        // restores them when it recreates the fragment, and onCreate relies on that.
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_GROUP_ID, groupId);
        arguments.putString(EXTRA_UNIT_ID, unitId);
        LorlevikFullscreenVideoFragmentPlatform fragment = new LorlevikFullscreenVideoFragmentPlatform();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // delegate is assigned in onCreate, which the framework calls before any result or resume
        // reaches the fragment.
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new FullscreenVideoFragmentDelegate(
                FragmentWrapper.from(this),
                savedInstanceState,
                getArguments().getString(EXTRA_GROUP_ID),
                getArguments().getString(EXTRA_UNIT_ID)
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);

        // Below API 23 the layout is inflated with attachToRoot false, so the fragment manager,
        // not inflate, adds the returned view to container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return baseView;
        } else {
            // 23未満では空のルートViewを返す
            return inflater.inflate(R.layout.fluctsdk_empty_view, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A false return means either no subscriber exists or the activity was already launched,
        // as on the resume after the video activity returns; in both cases the fragment has no
        // further role and is removed.
        if (!delegate.onResumeTryStartingActivity()) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }
}
