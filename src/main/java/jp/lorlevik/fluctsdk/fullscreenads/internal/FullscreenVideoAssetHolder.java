package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

/**
 * 動画再生に必要な情報を groupId・unitId ごとにActivity間で受け渡しするためのシングルトン
 *
 * メインスレッドから利用されるものとして `{@link MainThread}` アノテーションを付与している
 */
@MainThread
public class FullscreenVideoAssetHolder {

    /**
     * An immutable bundle of everything the player needs for one ad. All fields are final.
     */
    public static class Container {
        @NonNull
        public final VastAd vastAd;
        @NonNull
        public final String cachedVideoUri;
        @Nullable
        public final LorlevikAdRequestTargeting targeting;
        @NonNull
        public final AdvertisingInfo adInfo;
        @NonNull
        public final VastMediaFile vastMediaFile;
        @NonNull
        public final PKV pkv;
        public final boolean isSkippable;

        public Container(VastAd vastAd, String cachedVideoUri, LorlevikAdRequestTargeting targeting, AdvertisingInfo adInfo, VastMediaFile vastMediaFile, PKV pkv, boolean isSkippable) {
            this.vastAd = vastAd;
            this.cachedVideoUri = cachedVideoUri;
            this.targeting = targeting;
            this.adInfo = adInfo;
            this.vastMediaFile = vastMediaFile;
            this.pkv = pkv;
            this.isSkippable = isSkippable;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }

        public String getCachedVideoUri() {
            return cachedVideoUri;
        }

        @NonNull
        public PKV getPkv() {
            return pkv;
        }

        public LorlevikAdRequestTargeting getTargeting() {
            return targeting;
        }

        public VastAd getVastAd() {
            return vastAd;
        }

        @NonNull
        public VastMediaFile getVastMediaFile() {
            return vastMediaFile;
        }

        public boolean isSkippable() {
            return isSkippable;
        }
    }

    @Nullable
    public static FullscreenVideoAssetHolder instance = null;

    /**
     * Lazy creation here takes no lock, unlike the event bus, so it depends on main-thread access.
     */
    public static FullscreenVideoAssetHolder getInstance() {
        if (instance == null) {
            instance = new FullscreenVideoAssetHolder();
        }
        return instance;
    }

    /**
     * Holds one container per key. A later put for the same pair overwrites an unread container.
     */
    public final Map<String, Container> map = new HashMap<>();

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        // Uses the same key format as the event bus. Example: "1000" and "2000" give "1000_2000".
        return groupId + "_" + unitId;
    }

    /**
     * 値を取得し、以降保持しない（ `getAndDelete` であることに注意）
     *
     * @param groupId {@link #put(String, String, VastAd, String, LorlevikAdRequestTargeting, AdvertisingInfo, VastMediaFile, PKV, boolean)} に与えたものと同じ値
     * @param unitId  {@link #put(String, String, VastAd, String, LorlevikAdRequestTargeting, AdvertisingInfo, VastMediaFile, PKV, boolean)} に与えたものと同じ値
     * @return {@link #put(String, String, VastAd, String, LorlevikAdRequestTargeting, AdvertisingInfo, VastMediaFile, PKV, boolean)} で保持された `Container`、もしくは `null`
     */
    public Container getAndDelete(@NonNull String groupId, @NonNull String unitId) {
        // After the first read the entry is gone, so a second call with the same pair returns null
        // until put runs again. A caller that needs the data later must keep the returned
        // container itself.
        String key = generateKey(groupId, unitId);
        Container result = map.get(key);
        map.remove(key);
        return result;
    }

    /**
     * 値をセットする
     *
     * @param groupId        groupId
     * @param unitId         unitId
     * @param vastAd         {@link VastAd}
     * @param cachedVideoUri キャッシュ済みvideo fileのUri
     * @param lorlevikAdRequestTargeting        オプションのターゲティング情報
     * @param adInfo         {@link AdvertisingInfo}
     * @param vastMediaFile  Vastに指定されたMediaFileの一個
     * @param pkv            {@link PKV}
     * @param isSkippable    スキップ可能か
     */
    public void put(@NonNull String groupId, @NonNull String unitId, @NonNull VastAd vastAd, @NonNull String cachedVideoUri, @Nullable LorlevikAdRequestTargeting lorlevikAdRequestTargeting, @NonNull AdvertisingInfo adInfo, @NonNull VastMediaFile vastMediaFile, @NonNull PKV pkv, boolean isSkippable) {
        // Replaces any container still stored for this pair.
        map.put(generateKey(groupId, unitId), new Container(vastAd, cachedVideoUri, lorlevikAdRequestTargeting, adInfo, vastMediaFile, pkv, isSkippable));
    }
}
