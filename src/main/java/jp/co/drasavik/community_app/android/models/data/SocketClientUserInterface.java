/*
 * Contract for the user of a socket client: it supplies the DatagramSocket and the timeout queue,
 * and receives the resulting SocketConnectionResponse.
 */
package jp.co.drasavik.community_app.android.models.data;

import java.net.DatagramSocket;

public interface SocketClientUserInterface {

    public void onPostExecute(SocketConnectionResponse socketConnectionResponse);

    public DatagramSocket getDatagramSocket();

    public SocketClientTimeoutQueue getClientSocketTimeoutQueue();
}
