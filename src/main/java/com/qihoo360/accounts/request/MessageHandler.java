/*
 * Handler bound to the given Looper that keeps the owner passed in. For what 0 it reads the Q and
 * T entries of a Map in obj. For what 1 it takes obj as text when it is a String and reads arg1
 * and arg2. Every message, other what values included, then goes to Handler's default
 * handleMessage.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

final class MessageHandler extends Handler {
    final ModifyPassword listener;

    MessageHandler(ModifyPassword owner, Looper looper) {
        super(looper);
        this.listener = owner;

    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                Object q = null;
                Object t = null;
                // obj must be a Map or null here, since any other type throws ClassCastException;
                // null or a missing key leaves q or t null.
                Map tokens = (Map) message.obj;
                if ((tokens != null) && (tokens.containsKey("Q")))
                    q = tokens.get("Q");
                if ((tokens != null) && (tokens.containsKey("T")))
                    t = tokens.get("T");
                if (this.listener.listener != null) ;
                break;
            }
            case 1: {
                String text = null;
                if ((message.obj != null) && ((message.obj instanceof String)))
                    text = (String) message.obj;
                if (this.listener.listener != null) ;
                int arg1 = message.arg1;
                int arg2 = message.arg2;
                break;
            }
        }
        super.handleMessage(message);
    }
}
