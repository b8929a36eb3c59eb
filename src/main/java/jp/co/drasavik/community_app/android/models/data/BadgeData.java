/*
 * Immutable pair of an app code and a flag for whether a badge applies to it.
 */
package jp.co.drasavik.community_app.android.models.data;

public class BadgeData {
    private String appCode;
    private boolean isBadge;

    public BadgeData(String appCode, boolean isBadge) {
        this.appCode = appCode;
        this.isBadge = isBadge;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getIsBadge() {
        return isBadge;
    }
}
