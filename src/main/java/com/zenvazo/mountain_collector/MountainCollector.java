/*
 * Sets up analytics logging once per process in onCreate and creates the shared database and GPX
 * file manager. The rest of the app reads these through the getters, which return null before
 * onCreate has run.
 */
package com.zenvazo.mountain_collector;

import android.app.Application;

import com.zenvazo.mountain_collector.util.FlurryLogger;

public class MountainCollector extends Application {

    private MountainCollectorDatabase mountainCollectorDatabase;

    private GpxFileManager gpxFileManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Flurry
        FlurryLogger.setLogEnabled(false);
        // Logging is switched off before init, and the agent key comes from string resources.
        FlurryLogger.init(this, getResources().getString(R.string.flurry_agent_key));

        // Init db object
        mountainCollectorDatabase = new MountainCollectorDatabase(this);

        // Init GpxFileManager
        gpxFileManager = new GpxFileManager(this);
    }

    public MountainCollectorDatabase getMountainCollectorDatabase() {
        return mountainCollectorDatabase;
    }

    public GpxFileManager getGpxFileManager() {
        return gpxFileManager;
    }
}
