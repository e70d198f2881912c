package org.brinovio.master;

import android.app.Application;

/**
 * Base application of the framework; the app's own application class extends it.
 */
public class BrinovioApplication extends Application {
}
