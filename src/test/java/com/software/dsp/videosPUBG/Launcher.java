/*
 * Starts MainActivity under Robolectric against a local YouTube Data API server that serves a
 * catalogue read from disk, then prints the first screen's toolbar title and, for each row, its
 * title, channel and date. The server must be up and its URL stored before the activity is built,
 * because the first screen loads its list as the activity starts.
 */
package com.software.dsp.videosPUBG;

import static com.software.dsp.videosPUBG.ApiTestSupport.filledList;
import static com.software.dsp.videosPUBG.ApiTestSupport.row;
import static com.software.dsp.videosPUBG.ApiTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import com.software.dsp.videosPUBG.search.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import youtubestub.YouTubeDataApiServer;

/**
 * The app's start here: runs MainActivity in its host, Robolectric, against the stand-in YouTube
 * Data API server and its catalogue, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the real address comes from baseUrl().
        YouTubeDataApiServer server = YouTubeDataApiServer.start(0, Paths.get("stubs/youtube-data-api/catalogue"));
        // This static field is shared by the whole app, so every later search request goes to this
        // server.
        Constants.apiUrl = server.baseUrl();
        // Both permissions are granted because list screens without them show a no-connection
        // message instead of a list.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = filledList(activity, R.id.lstVideosListView);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            System.out.println(text(row, R.id.lstTextTitle) + " | " + text(row, R.id.lstTextChannel)
                    + " | " + text(row, R.id.lstTextDate));
        }
        server.stop();
    }
}
