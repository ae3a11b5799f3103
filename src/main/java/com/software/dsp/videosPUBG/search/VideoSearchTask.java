/*
 * Runs one search for VideoListActivity off the main thread and shows the result: a text search, a
 * channel's videos, or both. doInBackground builds the request from LiveSearchTask.searchUrl, adds
 * an encoded query and a channel filter, and parses it with LiveSearchTask.readVideos.
 * onPostExecute either tells the activity there is nothing to show, or flags each row from the
 * stored ids and installs a new adapter and tap handler. Only one page is fetched, and no page
 * token is read.
 */
package com.software.dsp.videosPUBG.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.software.dsp.videosPUBG.VideoListActivity;
import com.software.dsp.videosPUBG.model.VideoItem;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches one page of videos for VideoListActivity: a free search by text, or a channel's videos.
 */
public class VideoSearchTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

    private VideoListActivity activity;
    private Context context;
    private ProgressDialog progressDialog;
    private ListView listView;
    private String order;
    private String query;
    private String channelId;

    public VideoSearchTask(VideoListActivity activity, Context context, ProgressDialog progressDialog,
                           ListView listView, String order, String query, String channelId) {
        this.activity = activity;
        this.context = context;
        this.progressDialog = progressDialog;
        this.listView = listView;
        this.order = order;
        this.query = query;
        this.channelId = channelId;
    }

    @Override
    protected ArrayList<VideoItem> doInBackground(Void... params) {
        try {
            String url = LiveSearchTask.searchUrl(order);
            // A null or blank query adds no q parameter, which a channel-only listing relies on;
            // otherwise the text is encoded as UTF-8, so spaces and symbols stay inside the
            // parameter.
            if (!AppUtils.isBlank(query)) {
                url += "&q=" + URLEncoder.encode(query, "UTF-8");
            }
            if (channelId != null) {
                url += "&channelId=" + channelId;
            }
            return LiveSearchTask.readVideos(AppUtils.fetchJson(url));
        } catch (Exception e) {
            // A failed request is shown like a search with no video.
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<VideoItem> videos) {
        AppUtils.dismissDialog(progressDialog);
        // An empty result, whether no match or a caught failure, switches the activity to its
        // no-videos screen and skips the flag work.
        if (videos.isEmpty()) {
            activity.showNoVideos();
            return;
        }
        ArrayList<String> favorites = VideoFlags.loadFavoriteIds(context);
        ArrayList<String> watchLater = VideoFlags.loadWatchLaterIds(context);
        VideoFlags flags = new VideoFlags();
        // Fresh arrays are sized to the result, and the loop below sets every slot, so none stays
        // null. The followed flags keep their empty default.
        flags.setFavoriteFlags(new Boolean[videos.size()]);
        flags.setWatchLaterFlags(new Boolean[videos.size()]);
        for (int i = 0; i < videos.size(); i++) {
            flags.getFavoriteFlags()[i] = favorites.contains(videos.get(i).getVideoId());
            flags.getWatchLaterFlags()[i] = watchLater.contains(videos.get(i).getVideoId());
        }
        final VideoListAdapter2 adapter = new VideoListAdapter2(context, videos, flags, activity);
        listView.setAdapter(adapter);
        // A tap on the row outside its buttons plays the video.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is captured as final so the listener can map the tapped position to
                // its video, which the activity then stores and plays.
                activity.openVideoAndSave(adapter.getVideo(position));
            }
        });
    }
}
