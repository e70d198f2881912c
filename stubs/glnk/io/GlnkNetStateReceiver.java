// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The SDK's network state receiver: GlnkService only holds and passes it. */
public class GlnkNetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
