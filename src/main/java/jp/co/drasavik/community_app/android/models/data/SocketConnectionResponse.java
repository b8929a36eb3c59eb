/*
 * Pairs the bytes that were sent with the reply's identifier bytes and its ResponseCode.
 */
package jp.co.drasavik.community_app.android.models.data;

public class SocketConnectionResponse {

    private byte[] sendData;

    private byte[] identifier;

    private ResponseCode responseCode;

    public SocketConnectionResponse(byte[] sendData, byte[] identifier, byte responseCode){
        // Converts the raw byte with ResponseCode.convertResponseCode, so an unknown code leaves
        // responseCode null.
        this(sendData, identifier, ResponseCode.convertResponseCode(responseCode));
    }

    public SocketConnectionResponse(byte[] sendData, byte[] identifier, ResponseCode responseCode){
        this.sendData = sendData;
        this.identifier = identifier;
        this.responseCode = responseCode;
    }

    public boolean isFirstDataResponse(){
        // A reply counts as the answer to the first-data packet when the sent bytes are exactly 15
        // long, the size generateFirstData produces.
        return sendData.length == RequestDataGenerator.FIRST_DATA_LENGTH;
    }

    public byte[] getSendData() {
        return sendData;
    }

    public byte[] getIdentifier() {
        return identifier;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }
}
