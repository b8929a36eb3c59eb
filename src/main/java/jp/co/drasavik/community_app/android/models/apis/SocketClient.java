/*
 * Sends one request datagram to a fixed UDP server, waits for a short reply and maps the outcome
 * to a SocketConnectionResponse. The socket and a SocketClientTimeoutQueue both come from the
 * SocketClientUserInterface passed in, so their state carries across tasks. Before each receive
 * the queue supplies the read timeout, and after each send attempt it records whether that attempt
 * timed out. doInBackground sends only the first request, and onPostExecute hands the response
 * back to the user on the main thread.
 */
package jp.co.drasavik.community_app.android.models.apis;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import jp.android.util.ChecksumUtil;
import jp.co.drasavik.community_app.android.models.data.ResponseCode;
import jp.co.drasavik.community_app.android.models.data.SocketClientUserInterface;
import jp.co.drasavik.community_app.android.models.data.SocketConnectionRequest;
import jp.co.drasavik.community_app.android.models.data.SocketConnectionResponse;

public class SocketClient extends AsyncTask<SocketConnectionRequest, Void, SocketConnectionResponse> {

    private SocketClientUserInterface user;

    private final String ADDRESS = "socket.app.example";
    private final int PORT = 9901;

    private final String TAG = "community_socket_client";

    public SocketClient(SocketClientUserInterface user) {
        super();
        this.user = user;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected SocketConnectionResponse doInBackground(SocketConnectionRequest... socketConnectionRequests) {
        return send(socketConnectionRequests[0].getData());
    }

    @Override
    protected void onPostExecute(SocketConnectionResponse response) {
        user.onPostExecute(response);
    }

    public SocketConnectionResponse send(byte[] data) {
        // The user owns the socket, so it is neither opened nor closed here.
        DatagramSocket datagramSocket = user.getDatagramSocket();

        boolean isTimeout = false;

        try {
            InetAddress serverAddress = InetAddress.getByName(ADDRESS);
            DatagramPacket datagramPacket = new DatagramPacket(data, data.length, serverAddress,  PORT);
            datagramSocket.send(datagramPacket);

            // The reply is read into a 4-byte buffer, and DatagramSocket cuts a longer datagram to
            // its first 4 bytes.
            return receive(data, datagramSocket, 4);

        }catch (SocketTimeoutException e) {
            isTimeout = true;
            // On failure the session id is copied from bytes 12 and 13 of the request, so data
            // must be at least 14 bytes long or this handler itself throws.
            byte[] sessionId = new byte[]{data[12], data[13]};
            SocketConnectionResponse response = new SocketConnectionResponse(data, sessionId, ResponseCode.TIMEOUT);

            if (e.getLocalizedMessage() != null) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            return response;

        }catch (Exception e) {
            // Any other failure, such as an unknown host or an I/O error, maps to OTHER_ERROR.
            byte[] sessionId = new byte[]{data[12], data[13]};
            SocketConnectionResponse response = new SocketConnectionResponse(data, sessionId, ResponseCode.OTHER_ERROR);

            if (e.getLocalizedMessage() != null) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            return response;
        }finally {
            // Runs on every exit path, so each call adds exactly one entry, and that entry is true
            // only for a receive timeout.
            user.getClientSocketTimeoutQueue().enqueue(isTimeout);
        }
    }

    public SocketConnectionResponse receive(byte[] requestData, DatagramSocket datagramSocket, int bufferSize) throws IOException, SocketTimeoutException, ClassNotFoundException {
        byte[] buffer = new byte[bufferSize];
        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);

        // The timeout is recalculated before each receive from the history that send records in
        // its finally block; DatagramSocket treats 0 as waiting forever.
        datagramSocket.setSoTimeout(user.getClientSocketTimeoutQueue().calculateTimeout());
        datagramSocket.receive(datagramPacket);

        // On a bad checksum the reply's session id is discarded: zeros are reported with
        // CHECKSUM_ERROR, and the request bytes are kept for the caller.
        if(ChecksumUtil.isCorrectChecksum(buffer)) {
            // bytes 0-1: session id, byte 2: response code
            byte[] sessionId = new byte[]{buffer[0], buffer[1]};
            // The raw response code byte is passed through without being checked here.
            return new SocketConnectionResponse(requestData, sessionId, buffer[2]);
        }else {
            byte[] sessionId = new byte[]{0, 0};
            return new SocketConnectionResponse(requestData, sessionId, ResponseCode.CHECKSUM_ERROR);
        }
    }
}
