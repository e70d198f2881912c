package org.brinovio.player.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Contract for an on-screen playback controller; setMediaPlayer supplies the MediaPlayerControl
 * its controls call, and show(int) takes a duration in milliseconds.
 */
public interface IMediaController {
    /**
     * Sets the view to which to anchor the controller when it is visible.
     * 
     * @param view The anchor view. Frequently this is a VideoView containing
     *            the media that is being controlled.
     */
    public abstract void setAnchorView(View view);

    /**
     * Sets the MediaPlayerControl for this controller to use.
     * 
     * @param player The MediaPlayerControl that actually implements the
     *            callbacks needed for the controls to do their thing.
     */
    public abstract void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    public abstract void show();

    /**
     * Show the controller on screen for the given time.
     * 
     * @param transtime milliseconds to use for the show(millisecond).
     */
    public abstract void show(int transtime);


    /**
     * @param view
     *            vidoview
     */
    public abstract void showOnce(View view);

    /**
     * Remove the controller from the screen.
     */
    public abstract void hide();

    /**
     * @return Whether the controller is currently visible.
     */
    public abstract boolean isShowing();

    /**
     * enabled for clickable
     * 
     * @param enabled
     */
    public abstract void setEnabled(boolean enabled);

}
