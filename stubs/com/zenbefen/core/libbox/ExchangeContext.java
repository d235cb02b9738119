// Stand-in for the VPN core's (libbox) DNS exchange context: records what the transport tells it.
package com.zenbefen.core.libbox;

import java.util.concurrent.CountDownLatch;

public class ExchangeContext {
    public volatile Runnable cancelHandler;
    public volatile byte[] raw;
    public volatile String addresses;
    public volatile Integer rcode;
    public volatile Integer errno;
    /** Counted down by the first answer of any kind. */
    public final CountDownLatch answered = new CountDownLatch(1);

    public void onCancel(Runnable handler) {
        cancelHandler = handler;
    }

    public void rawSuccess(byte[] message) {
        raw = message;
        answered.countDown();
    }

    public void success(String result) {
        addresses = result;
        answered.countDown();
    }

    public void errorCode(int code) {
        rcode = code;
        answered.countDown();
    }

    public void errnoCode(int code) {
        errno = code;
        answered.countDown();
    }
}
