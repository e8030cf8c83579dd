/*
 * A callback contract for code that receives an android.os.Message and handles it.
 */
package com.qualefen.mobiltvplus.messaging;

import android.os.Message;

public interface HandlerMessageListener {
    void processMessage(Message message);
}
