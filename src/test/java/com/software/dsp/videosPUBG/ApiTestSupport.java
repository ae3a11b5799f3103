/*
 * Base class for the screen tests. Before each test it makes sure one local YouTubeDataApiServer
 * runs on a small catalogue written to a temporary folder, points Constants.apiUrl at it and
 * grants the network permissions. The static helpers let tests drive the main looper until
 * background fetches reach the screen, and read row titles through the list adapter.
 */
package com.software.dsp.videosPUBG;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.software.dsp.videosPUBG.search.Constants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import youtubestub.YouTubeDataApiServer;

/**
 * Starts the stand-in YouTube Data API server on a small catalogue, points the app at it and
 * grants the permissions the system grants at install.
 */
public abstract class ApiTestSupport {

    /* rating v3 v1 v2, date v2 v1 v3, viewCount v1 v2 v3, relevance v2 v3 v1; v3 is live; nine
       more PUBG videos rank last in every order, so the PUBG list has two pages */
    private static final String CHANNELS = "C1\tAlpha PUBG\t1000\tfalse\t10\nC2\tBeta Games\t2000\ttrue\t20\n";
    private static final String VIDEOS =
            "v1\tC1\t2020-01-01T00:00:00Z\tPUBG one\tfirst\t500\t90\t10\t1\tnone\n"
            + "v2\tC1\t2021-01-01T00:00:00Z\tPUBG two PUBG\tPUBG\t300\t50\t50\t2\tnone\n"
            + "v3\tC2\t2019-01-01T00:00:00Z\tThird PUBG PUBG PUBG\tthird\t200\t10\t0\t3\tlive\n"
            + "v4\tC2\t2022-01-01T00:00:00Z\tOther game\tother\t999\t9\t1\t4\tnone\n";

    private static YouTubeDataApiServer server;

    @Before
    public void startApi() throws Exception {
        // The server is kept in a static field, so only the first test to run builds the catalogue
        // and starts the server; later tests reuse it.
        if (server == null) {
            Path folder = Files.createTempDirectory("catalogue");
            StringBuilder videos = new StringBuilder(VIDEOS);
            // Fillers f1 to f9 use a one-digit day, which keeps the date well formed only while i
            // stays below 10. Their sixth column, the view count in v1's row, is i, below v3's
            // 200.
            for (int i = 1; i <= 9; i++) {
                videos.append("f").append(i).append("\tC2\t2010-01-0").append(i)
                        .append("T00:00:00Z\tPUBG filler ").append(i).append("\t-\t").append(i).append("\t0\t1\t0\tnone\n");
            }
            Files.writeString(folder.resolve("channels.txt"), CHANNELS);
            Files.writeString(folder.resolve("videos.txt"), videos);
            server = YouTubeDataApiServer.start(0, folder);
        }
        // These are set again before every test, so a test that changed the address or denied
        // INTERNET cannot carry that into the next test.
        Constants.apiUrl = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /* runs the main looper until the condition holds, while background tasks fetch */
    static void waitFor(BooleanSupplier condition) {
        // Fetches run on other threads while their results wait on the main looper. Idling the
        // looper each round lets posted results reach the screen, with a 10 second limit and a 10
        // ms pause between checks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /* waits for the list of the screen to be filled and returns it */
    static ListView filledList(Activity activity, int listId) {
        // The list is looked up again on each check, and an adapter that is set but has zero rows
        // does not count as filled.
        waitFor(() -> {
            ListView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return activity.findViewById(listId);
    }

    static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row each time, so the
        // row shows the current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /* the titles of the list's rows, as the rows show them */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(text(row(list, i), R.id.lstTextTitle));
        }
        return titles;
    }
}
