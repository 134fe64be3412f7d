/*
 * Keeps one static listener shared across all instances. setListener on any instance replaces it,
 * and sendEvent forwards events only while a listener is set.
 */
package com.pelvevex.libs.utils;

public class InterfaceUtils {

    public static EventListener mListener;

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public static void sendEvent(Object event) {
        if (mListener != null) {
            mListener.eventCompleted(event);
        }
    }

    public interface EventListener {
        void eventCompleted(Object obj);
    }
}
