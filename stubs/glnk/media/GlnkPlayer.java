// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.media;

/** The SDK's player: a data source is only handed one (BaseDataSource.setPlayer). */
public class GlnkPlayer {
}
