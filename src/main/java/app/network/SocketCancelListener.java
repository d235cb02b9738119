package app.network;

import android.os.CancellationSignal;

import java.io.Closeable;

/** Closes the query socket (kind 0 datagram, kind 1 stream) when the DNS query is cancelled. */
public final class SocketCancelListener implements CancellationSignal.OnCancelListener {
    public final Closeable socket;
    public final int kind;

    public SocketCancelListener(Closeable socket, int kind) {
        this.socket = socket;
        this.kind = kind;
    }

    @Override
    public void onCancel() {
        try {
            socket.close();
        } catch (Exception e) {
            kotlin.ResultKt.createFailure(e);
        }
    }
}
