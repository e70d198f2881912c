// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client.indep;

import android.content.Context;

import glnk.client.OnLanSearchListener;
import standin.Cameras;

/**
 * A search of the local network for cameras: on its own thread it reports each camera of this
 * machine (standin.Cameras) that is online, with its gid and its address (the localIP of its
 * status), then the end of the search.
 */
public class LanSearchIndep {

    private final OnLanSearchListener listener;
    private volatile boolean running;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    /** 0: the search started; -1: one is already running. */
    public synchronized int start() {
        if (running) {
            return -1;
        }
        running = true;
        new Thread(() -> {
            for (Cameras.Camera camera : Cameras.all()) {
                if (running && camera.isOnline()) {
                    listener.onSearched(camera.gid(), camera.status("localIP"));
                }
            }
            running = false;
            listener.onSearchFinish();
        }, "LanSearchIndep").start();
        return 0;
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
    }
}
