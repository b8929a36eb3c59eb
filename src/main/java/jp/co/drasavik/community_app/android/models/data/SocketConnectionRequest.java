/*
 * Wraps the bytes of one outgoing packet as given; a zero-length array means nothing to send.
 */
package jp.co.drasavik.community_app.android.models.data;

public class SocketConnectionRequest {

    private byte[] data;

    public SocketConnectionRequest(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
