/*
 * Plays one cached VAST video in a PlayerView and turns the player's callbacks into Listener
 * events. The constructor builds the player and a media source for the Uri but loads nothing;
 * load() starts preparation. The first ready report moves State from INITIALIZED to LOADED,
 * creates a VastProgressTracker with the duration and the custom offsets, and calls
 * vastPlayerBecameReady. After that, play and pause toggle playback and start or stop the tracker,
 * whose events reach the caller through progressListener. Player errors, load errors and callers
 * all end in release, which sets RELEASED and tears everything down.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.e.b.a.d0;
import b.e.b.a.e0;
import b.e.b.a.e_2;
import b.e.b.a.g_2;
import b.e.b.a.h_2;
import b.e.b.a.m0.f_2;
import b.e.b.a.m0.q;
import b.e.b.a.q0.p;
import b.e.b.a.y;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

public class VastPlayer {
    public static final String TAG = "VastPlayer";

    /**
     * Each constant carries the volume that setSoundState passes to the player: 0.0 for OFF, 0.3
     * for ON_DUCK and 1.0 for ON_FULL.
     */
    public enum SoundState {
        OFF(0.0f),
        ON_DUCK(0.3f),
        ON_FULL(1.0f);

        public final float volume;

        SoundState(float volume) {
            this.volume = volume;
        }

        public float getVolume() {
            return volume;
        }
    }

    /**
     * vastPlayerFailedReady follows a media source load error and vastPlayerErrorOccurred follows
     * a player error; in both cases the player is already released.
     */
    public interface Listener {
        /**
         * callback for player errors
         */
        void vastPlayerErrorOccurred(@NonNull ErrorContainer errorContainer, @NonNull List<String> trackings);

        /**
         * callback for ready
         */
        void vastPlayerBecameReady();

        /**
         * callback for failed to ready
         */
        void vastPlayerFailedReady(Exception e);

        /**
         * callback for started
         */
        void vastPlayerStarted();

        /**
         * callback for reached first quartile
         */
        void vastPlayerReachedFirstQuartile();

        /**
         * callback for reached midpoint
         */
        void vastPlayerReachedMidpoint();

        /**
         * callback for reached third quartile
         */
        void vastPlayerReachedThirdQuartile();

        /**
         * callback for reached progress offset
         * @param uris event tracking uris
         */
        void vastPlayerReachedProgressOffset(List<String> uris);

        /**
         * callback for reached end
         */
        void vastPlayerReachedComplete();

        /**
         * callbacks for playback end
         */
        void vastPlayerEnded();
    }

    /**
     * Moves only forward: INITIALIZED to LOADED in onReady, LOADED to ENDED in onEnded, and any
     * state to RELEASED in release.
     */
    public enum State {
        /**
         * 初期状態
         */
        INITIALIZED,

        /**
         * 再生準備が完了した状態
         */
        LOADED,

        /**
         * 再生完了時の状態
         */
        ENDED,

        /**
         * exo-player の release 後の状態
         */
        RELEASED,
    }

    @NonNull
    public final Handler handler;
    @NonNull
    public final Listener listener;
    @NonNull
    public final PlayerView playerView;

    /**
     * Set to null by release; after that, load, play, pause and progressVideoPlayerDelegate throw,
     * while getCurrentTime returns 0.
     */
    public d0 exoPlayer;
    public f_2 mediaSource;
    @Nullable
    public VastProgressTracker progressTracker;
    @NonNull
    public final VastAd vastAd;
    /**
     * Every callback logs and passes the event to listener unchanged, so the tracker's quartile
     * and offset events reach the caller one to one.
     */
    @NonNull
    public final VastProgressTracker.Listener progressListener = new VastProgressTracker.Listener() {
        @Override
        public void videoViewStarted() {
            LorlevikInternalLog.d(TAG, "videoViewStarted");
            listener.vastPlayerStarted();
        }

        @Override
        public void videoViewReachedFirstQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedFirstQuartile");
            listener.vastPlayerReachedFirstQuartile();
        }

        @Override
        public void videoViewReachedMidpoint() {
            LorlevikInternalLog.d(TAG, "videoViewReachedMidpoint");
            listener.vastPlayerReachedMidpoint();
        }

        @Override
        public void videoViewReachedThirdQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedThirdQuartile");
            listener.vastPlayerReachedThirdQuartile();
        }

        @Override
        public void videoViewReachedProgressOffset(@NonNull List<String> uris) {
            LorlevikInternalLog.d(TAG, "videoViewReachedProgressOffset");
            listener.vastPlayerReachedProgressOffset(uris);
        }

        @Override
        public void videoViewReachedComplete() {
            LorlevikInternalLog.d(TAG, "videoViewReachedComplete");
            listener.vastPlayerReachedComplete();
        }
    };
    @NonNull
    public final VastProgressTracker.VideoPlayer progressVideoPlayerDelegate = new VastProgressTracker.VideoPlayer() {
        @Override
        public long getCurrentPosition() {
            // Unlike getCurrentTime, this throws once release has nulled the player.
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }
            return exoPlayer.getCurrentPosition();
        }
    };

    @NonNull
    public State state = State.INITIALIZED;

    public VastPlayer(@NonNull PlayerView playerView, @NonNull Uri uri, @NonNull Handler handler, @NonNull Listener listener, @NonNull VastAd vastAd) {
        this.playerView = playerView;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;

        final Context context = playerView.getContext();
        b.e.b.a.o0.b_2 trackSelector = new b.e.b.a.o0.b_2();
        g_2 renderersFactory = new g_2(context);
        e_2 loadControl = new e_2();
        exoPlayer = new d0(renderersFactory, trackSelector, loadControl, null);
        // eventListener is handed to the player here and handed back through b_4.b in release.
        exoPlayer.b_4.a(eventListener);
        // This is the same b_4.b(false) call that pause makes, issued here before anything is
        // loaded.
        exoPlayer.b_4.b(false);
        setSoundState(SoundState.ON_FULL);

        playerView.setPlayer(exoPlayer);

        final p dataSourceFactory = new p();
        final b.e.b.a.j0.c_2 extractorsFactory = new b.e.b.a.j0.c_2();
        mediaSource = new f_2(uri, dataSourceFactory, extractorsFactory, -1, null, 1048576, null, null);
        // sourceListener is attached together with handler here; release passes it back to
        // mediaSource.a before dropping the source.
        mediaSource.b.a(handler, sourceListener);
    }

    private void configureProgressTracker() {
        // Runs from onReady, so the duration is read from a player that has already reported state
        // 3.
        progressTracker = new VastProgressTracker(progressListener, progressVideoPlayerDelegate, new HandlerDispatcher(handler), exoPlayer.getDuration());

        // Offsets from both the progress and the timeSpentViewing tracking events are added as
        // custom progress points, each carrying its tracking uri.
        for (VastHasOffsetTracking hasOffsetTracking : LorlevikUtils.createList(vastAd.getOffsetTrackingEventUris("progress"), vastAd.getOffsetTrackingEventUris("timeSpentViewing"))) {
            progressTracker.addCustomProgress(hasOffsetTracking.offset, hasOffsetTracking.uri);
        }
    }

    private void onEnded() {
        // An end report while INITIALIZED, ENDED or RELEASED only logs a warning, so
        // vastPlayerEnded fires at most once.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "end is not permitted, current state is %s", state));
            return;
        }
        state = State.ENDED;
        listener.vastPlayerEnded();
    }

    private void onReady() {
        // Later ready reports, for example after buffering again, return here, so the tracker is
        // built and vastPlayerBecameReady is called only once.
        if (state != State.INITIALIZED) {
            return;
        }
        // State changes before configureProgressTracker and the listener call, so a listener that
        // calls play right away passes the LOADED check.
        state = State.LOADED;
        configureProgressTracker();
        listener.vastPlayerBecameReady();
    }

    public final y.b_2 eventListener = new y.a_2() {
        @Override
        public void onTimelineChanged(e0 timeline, @Nullable Object manifest, int reason) {
            LorlevikInternalLog.d(TAG, String.format(Locale.ROOT, "Timeline and/or manifest changed by reason of %d", reason));
        }

        /**
         * playbackState: 1 = IDLE, 2 = BUFFERING, 3 = READY, 4 = ENDED
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 1:
                    LorlevikInternalLog.d(TAG, "Video Idle");
                    break;
                case 2:
                    LorlevikInternalLog.d(TAG, "Video Buffering");
                    break;
                case 3:
                    onReady();
                    break;
                case 4:
                    onEnded();
                    break;
                default:
                    // Any number other than the four handled states is treated as impossible and
                    // throws.
                    throw new IllegalStateException("Anomaly pattern detected!");
            }
        }

        @Override
        public void onPlayerError(h_2 error) {
            // The player is released first, so isReleased is already true when the listener runs;
            // the VAST error trackings are passed along with a general linear error code.
            release();
            listener.vastPlayerErrorOccurred(new ErrorContainer(ErrorContainer.Code.VAST_ERROR_GENERAL_LINEAR_ERROR, error.getMessage()), vastAd.errors);
        }
    };

    public final q sourceListener = new b.e.b.a.m0.c_2() {
        @Override
        public void onLoadError(int sourceId, @Nullable b.e.b.a.m0.h_2.a_2 mediaPeriodId, q.b_2 loadEventInfo, q.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
            // Same order as onPlayerError: release first, then report the IOException as a failure
            // to become ready.
            release();
            listener.vastPlayerFailedReady(error);
        }
    };

    public long getCurrentTime() {
        if (exoPlayer == null) {
            // Returns 0 after release instead of throwing, so it can be polled at any time.
            return 0;
        }
        return exoPlayer.getCurrentPosition();
    }

    public boolean isEnded() {
        return state == State.ENDED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    public void load() {
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }
        // This only starts preparation; state stays INITIALIZED until the player reports ready
        // through eventListener.
        exoPlayer.a(mediaSource, true, true);
    }

    public void pause() {
        // Any state other than LOADED, such as ENDED after the video finished, logs and returns
        // without touching the player or the tracker.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "pause is not permitted, current state is %s", state));
            return;
        }
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.b_4.b(false);
        progressTracker.stop();
    }

    public void play() {
        // Same guard as pause: before the first ready report or after the end, play only logs a
        // warning.
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT,
                    "play is not permitted, current state is %s", state));
            return;
        }
        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.b(true);
        progressTracker.start();
    }

    /**
     * Can run more than once: each teardown step checks for null, so a second call only resets
     * state and clears the view's player again.
     */
    public void release() {
        state = State.RELEASED;
        // The tracker is stopped before exoPlayer is nulled, because progressVideoPlayerDelegate
        // throws once exoPlayer is null.
        if (progressTracker != null) {
            progressTracker.stop();
        }
        playerView.setPlayer(null);
        if (mediaSource != null) {
            mediaSource.a(sourceListener);
            mediaSource = null;
        }
        if (exoPlayer != null) {
            exoPlayer.b_4.b(eventListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    public void setSoundState(SoundState soundState) {
        exoPlayer.a(soundState.getVolume());
    }
}
