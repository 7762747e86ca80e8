/*
 * Callback contract for socket connect, disconnect, and received string data with an update flag.
 */
package com.ixnobex.developer.idcard.interfaces;

public interface SocketCallBacks {
    void OnSocketConnected();

    void OnSocketDisconnected();

    void OnSocketResponseReceived(String data, boolean isUpdate);
}
