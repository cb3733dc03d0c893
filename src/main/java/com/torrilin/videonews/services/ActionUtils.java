/*
 * Runs the ActionManager requests for a video on new background threads so that the caller does
 * not wait on the network. Each method does nothing and returns at once when the video is null.
 * Otherwise it starts one thread that sends the request with the video's id and passes the
 * response to the listener, if one was given. The listener is called on that background thread,
 * not the caller's, so it has to move any view work back to the main thread itself.
 */
package com.torrilin.videonews.services;

import android.content.Context;

import com.torrilin.data.AFVideoData;
import com.torrilin.videonews.data.ActionResponseData;

public class ActionUtils {
    /**
     * Receives one response per started action, with status 0 on success and -1 otherwise.
     */
    public interface ActionReponseListener {
        void finish(ActionResponseData data);
    }

    /**
     * Adds to local favorites on the caller's thread, before the background thread starts. The
     * fav action is sent on that thread, and the listener receives its response.
     */
    public static void fav(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        // A null video returns here, before the local favorite is added and before any thread
        // starts.
        if (data == null) {
            return;
        }

        FavoriteManager.getInstance().addToFav(data);

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().fav(data.getId());
                // Without a listener the request is still sent and its response is dropped.
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    public static void report(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().report(data.getId());
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    public static void like(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().like(data.getId());
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    public static void unlike(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().unlike(data.getId());
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    /**
     * Marks the start of playback: the current time in milliseconds as the start time, duration 0
     * and finish false.
     */
    public static void play(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().play(data.getId(), System.currentTimeMillis(), 0, false);
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    /**
     * Sends the same play request as play but with finish true, so the server receives finish=1
     * for this video.
     */
    public static void finish(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().play(data.getId(), System.currentTimeMillis(), 0, true);
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    public static void download(final Context context, final AFVideoData data, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().download(data.getId());
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

    /**
     * The platform string reaches the request unchanged as its platform parameter.
     */
    public static void share(final Context context, final AFVideoData data, final String sharePlatform, final ActionReponseListener listener) {
        if (data == null) {
            return;
        }

        new Thread() {
            public void run() {
                ActionResponseData resp = ActionManager.getInstance().share(data.getId(), sharePlatform);
                if (listener != null) {
                    listener.finish(resp);
                }
            };
        } .start();
    }

}
