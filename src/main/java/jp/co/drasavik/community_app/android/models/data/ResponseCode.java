/*
 * Maps the one-byte result code of a socket response to a named outcome: success and timeout codes
 * below 128, error codes from 128 up.
 */
package jp.co.drasavik.community_app.android.models.data;

public enum ResponseCode {

    /**
     * 成功。
     */
    SUCCESS(0),

    /**
     * 成功して払い出しあり。
     */
    SUCCESS_ISSUE(1),

    /**
     * タイムアウト。
     */
    TIMEOUT(2),

    /**
     * フォーマットエラー。
     */
    FORMAT_ERROR(129),

    /**
     * チェックサムエラー。
     */
    CHECKSUM_ERROR(130),

    /**
     * IMEI認証エラー。
     */
    IMEI_CERTIFICATION_ERROR(145),

    /**
     * 汎用エラー。
     */
    OTHER_ERROR(128);

    private final int num;

    ResponseCode(int num) {
        this.num = num;
    }

    public int getNum(){
        return num;
    }

    public static ResponseCode convertResponseCode(byte value) {
        // The byte is read unsigned, so 0x81 (-127 as a Java byte) becomes 129 and matches
        // FORMAT_ERROR. A value with no matching constant returns null.
        int unsignedValue = value & 0xFF;
        for(ResponseCode errorCode : ResponseCode.values()){
            if(errorCode.getNum() == unsignedValue){
                return errorCode;
            }
        }
        return null;
    }
}
