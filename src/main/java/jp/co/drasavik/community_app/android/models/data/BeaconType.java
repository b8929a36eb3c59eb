/*
 * Beacon kinds, each carrying the numeric code it is stored as.
 */
package jp.co.drasavik.community_app.android.models.data;

public enum BeaconType {
    BT_ADVERTISE(0),

    I_BEACON(1),

    ;

    private int num;

    BeaconType(int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

    /**
     * Linear lookup by code; an unknown code such as 2 returns null, so callers must check the
     * result.
     */
    public static BeaconType convertBeaconType(int num) {
        for (BeaconType type : BeaconType.values()) {
            if (type.getNum() == num) {
                return type;
            }
        }

        return null;
    }
}
