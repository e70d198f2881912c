// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.utils;

/** A task that TaskScheduler runs: doBefore, doEvent, doAfter in turn. */
public abstract class BaseEvent {

    public void doBefore() {
    }

    public abstract void doEvent();

    public void doAfter() {
    }
}
