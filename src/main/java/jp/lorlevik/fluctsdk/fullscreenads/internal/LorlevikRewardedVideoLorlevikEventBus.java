/*
 * Maps each groupId/unitId pair to the Subscriber that receives the video lifecycle callbacks.
 * subscribe stores the Subscriber, and FullscreenVideoFragmentDelegate fetches it with
 * getSubscriber. Only instance creation is locked; the map is a plain HashMap, left to main-thread
 * use as the annotation states.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * groupId・unitId ごとに {@link Subscriber} を保持するEventBus
 *
 * {@link #getInstance()} でシングルトンを取得する
 * メインスレッドから利用されるものとして `{@link MainThread}` アノテーションを付与している
 */
@MainThread
public class LorlevikRewardedVideoLorlevikEventBus {
    /**
     * FullscreenVideoFragmentDelegate calls only onOpened, right after startActivityForResult, and
     * onClosed from its onActivityResult.
     */
    public interface Subscriber {
        /**
         * クローズ処理
         *
         * 動画再生Activityが RESULT_OK で終了したときに呼ばれる
         *
         * @param fragmentActivity Fragmentのホストとなる Activity
         */
        void onClosed(@NonNull Activity fragmentActivity);

        /**
         * クリック処理
         */
        void onClicked();

        /**
         * リワード処理
         */
        void onShouldReward();

        /**
         * 動画の再生開始時処理
         */
        void onStarted();

        /**
         * 動画の再生失敗時処理
         *
         * @param reason 再生に失敗した理由
         */
        void onFailedToPlay(String reason);

        /**
         * 動画再生Activityを開始したときに呼ばれる
         */
        void onOpened();
    }

    public static final Object LOCK = new Object();
    @Nullable
    public static LorlevikRewardedVideoLorlevikEventBus instance = null;

    public static LorlevikRewardedVideoLorlevikEventBus getInstance() {
        // The lock makes the null check and the creation one step, so concurrent first calls still
        // share one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LorlevikRewardedVideoLorlevikEventBus();
            }
            return instance;
        }
    }

    public final Map<String, Subscriber> subscribers = new HashMap<>();

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        // For example, groupId "g1" and unitId "u1" give the key "g1_u1".
        return groupId + "_" + unitId;
    }

    @Nullable
    public Subscriber getSubscriber(@NonNull String groupId, @NonNull String unitId) {
        return subscribers.get(generateKey(groupId, unitId));
    }

    public void subscribe(@NonNull String groupId, @NonNull String unitId, @NonNull Subscriber subscriber) {
        // A second subscribe for the same pair overwrites the earlier subscriber; getSubscriber
        // returns null for a pair that was never subscribed.
        subscribers.put(generateKey(groupId, unitId), subscriber);
    }
}
