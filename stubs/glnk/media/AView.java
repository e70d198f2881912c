// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.media;

import android.content.Context;
import android.view.View;

/** The SDK's video view: holds the renderer that draws into it. */
public class AView extends View {

    private AViewRenderer renderer;

    public AView(Context context) {
        super(context);
    }

    public void setAViewRender(AViewRenderer renderer) {
        this.renderer = renderer;
    }
}
