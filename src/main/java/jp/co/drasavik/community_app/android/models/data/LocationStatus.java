/*
 * Lists the outcomes of a location fix. Each has a code from 0 to 3, which RequestDataGenerator
 * adds into the two lowest bits of its header byte.
 */
package jp.co.drasavik.community_app.android.models.data;

public enum LocationStatus {

    /**
     * 成功。
     */
    SUCCESS(0),

    /**
     * GPSハードウェアエラー。
     */
    HW_ERROR(1),

    /**
     * 取得タイムアウト。
     */
    TIMEOUT(2),

    /**
     * その他のエラー。
     */
    OTHER_ERROR(3);

    private int num;

    LocationStatus(int num) {
        this.num = num;
    }

    public int getNum(){
        return num;
    }
}
