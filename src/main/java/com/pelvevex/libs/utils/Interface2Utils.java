/*
 * Forwards any object passed to sendEvent to one static listener, doing nothing while mListener is
 * null.
 */
package com.pelvevex.libs.utils;

public class Interface2Utils {

    public static EventListener mListener;

    public static void sendEvent(Object event) {
        if (mListener != null) {
            mListener.eventCompleted(event);
        }
    }

    public interface EventListener {
        void eventCompleted(Object obj);
    }

}
