/*
 * Lets a HandlerMessageListener serve as a Handler callback. Each message is passed to
 * processMessage, and returning false lets the Handler also run its own handleMessage.
 */
package app.fragments;

import android.os.Handler;
import android.os.Message;

import com.qualefen.mobiltvplus.messaging.HandlerMessageListener;

public final class MessageHandlerAdapter implements Handler.Callback {
    public final HandlerMessageListener listener;

    public MessageHandlerAdapter(HandlerMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean handleMessage(Message message) {
        this.listener.processMessage(message);
        return false;
    }
}
