/*
 * Record of a point award: an access token with its lifetime, the points granted, the running
 * total, an expiry string and the date of the latest award. Every value is set only in the
 * constructor.
 */
package jp.co.drasavik.community_app.android.models.data;

/**
 * ポイントデータ。
 */
public class PointData {

    /**
     * アクセストークン。
     */
    private String accessToken;

    /**
     * ポイント付与量。
     */
    private int point;

    /**
     * アクセストークン有効期限（秒）。
     */
    private Long expiresIn;

    /**
     * 累計ポイント。
     */
    private int cumulativePoint;

    /**
     * 有効期限。
     */
    private String expire;

    /**
     * ポイント取得日時。
     */
    private String latestDate;


    /**
     * The argument order differs from the field order: expiresIn comes second, before point. The
     * two ints are adjacent, so point and cumulativePoint can be swapped without a compile error.
     */
    public PointData(String accessToken, Long expiresIn, int point, int cumulativePoint,
                     String expire, String latestDate) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.point = point;
        this.cumulativePoint = cumulativePoint;
        this.expire = expire;
        this.latestDate = latestDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getPoint() {
        return point;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public int getCumulativePoint() {
        return cumulativePoint;
    }

    public String getExpire() {
        return expire;
    }

    public String getLatestDate() {
        return latestDate;
    }
}
