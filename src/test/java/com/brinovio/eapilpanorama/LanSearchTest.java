/*
 * Runs the camera SDK's LAN search against cameras set up through Cameras and checks the gid and
 * address it reports for each. search starts one controller, gathers its callbacks into a sorted
 * map under a lock because they may arrive on another thread, pumps the main looper until the end
 * of the search is reported, then releases the controller.
 */
package com.brinovio.eapilpanorama;

import com.jaldezo.gsdk.controller.LTSearchDevicesController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import standin.Cameras;

import static org.junit.Assert.assertEquals;

/**
 * The LAN search of the camera SDK's controller: it reports each camera that answers on the local
 * network with its address, then the end of the search.
 */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

    @Before
    public void setUp() {
        Cameras.reset();
        Cameras.add("LAN-1");
        // LAN-1 keeps its default local address, while LAN-2 gets one of its own, so the test
        // shows that each camera's own address is reported.
        Cameras.add("LAN-2").setStatus("localIP", "127.0.0.2");
    }

    @Test
    public void findsTheCamerasOnline() throws Exception {
        Map<String, String> found = search();
        // The TreeMap sorts by gid, so the string comparison does not depend on the order in which
        // answers arrive.
        assertEquals("{LAN-1=127.0.0.1, LAN-2=127.0.0.2}", found.toString());

        Cameras.get("LAN-1").setOnline(false);
        Cameras.get("LAN-2").setOnline(false);
        // Offline cameras do not answer, so a new search finishes with nothing found.
        assertEquals(0, search().size());
    }

    /**
     * The cameras one search finds, by gid, once it has finished.
     */
    private static Map<String, String> search() throws InterruptedException {
        Map<String, String> found = new TreeMap<>();
        // A one-element array lets the anonymous callback set the flag.
        boolean[] finished = {false};
        LTSearchDevicesController search = LTSearchDevicesController.newInstance(RuntimeEnvironment.getApplication())
                .setTransparentCallback(new LTSearchDevicesController.LTSearchResultCallback() {
                    @Override
                    public void onSearched(String gid, String ip) {
                        synchronized (found) {
                            found.put(gid, ip);
                        }
                    }

                    @Override
                    public void onSearchFinish() {
                        synchronized (found) {
                            finished[0] = true;
                        }
                    }
                });
        // The assertion requires startSearch to return 0 when the search starts.
        assertEquals(0, search.startSearch());
        Flow.await(() -> {
            synchronized (found) {
                return finished[0];
            }
        });
        // Released once the search has finished and before the result is returned, so no
        // controller outlives the call.
        search.release();
        return found;
    }
}
