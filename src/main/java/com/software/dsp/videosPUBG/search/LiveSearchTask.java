/*
 * Runs one YouTube search in the background, then on the main thread appends its videos and their
 * favorite and watch-later flags to lists shared with earlier pages. The short constructor starts
 * a fresh list and loads the stored ids once; the long one lets the next page reuse the same
 * videos, flags, id lists and adapter, so every page writes into one set of objects. onPostExecute
 * parses the answer, records the next token, grows the flag arrays and hands them to the adapter.
 * searchUrl and readVideos are shared with VideoSearchTask.
 */
package com.software.dsp.videosPUBG.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.software.dsp.videosPUBG.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches one page of a video list and appends it to the list. The first task of a list sets a
 * VideoListAdapter2 built from it; that adapter builds the task of the next page from the one
 * before, until the API gives no page token.
 */
public class LiveSearchTask extends AsyncTask<Void, Void, JSONObject> {

    /* number of videos a search asks for */
    static final int PAGE_SIZE = 10;

    private Activity activity;
    private Context context;
    private ArrayList<VideoItem> videos;
    private ListView listView;
    private VideoListAdapter2 adapter;
    private VideoFlags flags;
    private ProgressDialog progressDialog;
    private String order;
    /* the page this task asks for */
    private String requestToken;
    /* the next page's token: none until this task's answer gives one, so a page is asked for once */
    private String pageToken;
    /**
     * Loaded from the databases only by the short constructor; later pages receive the same lists,
     * so no later page reads the databases again.
     */
    private ArrayList<String> favoriteIds;
    private ArrayList<String> watchLaterIds;
    private String query;

    /* the first page of a new list */
    public LiveSearchTask(Activity activity, Context context, ProgressDialog progressDialog, ListView listView,
                          String order, String query) {
        // adapter and token start null: doInBackground reads the null token as the first page and
        // sends no pageToken, and onPostExecute reads the null adapter as the cue to build one and
        // set it on the list.
        this(activity, context, new ArrayList<VideoItem>(), listView, null, new VideoFlags(), progressDialog,
                order, null, VideoFlags.loadFavoriteIds(context), VideoFlags.loadWatchLaterIds(context), query);
    }

    /* the next page of a list, appended to its videos and flags */
    public LiveSearchTask(Activity activity, Context context, ArrayList<VideoItem> videos, ListView listView,
                          VideoListAdapter2 adapter, VideoFlags flags, ProgressDialog progressDialog, String order,
                          String pageToken, ArrayList<String> favoriteIds, ArrayList<String> watchLaterIds,
                          String query) {
        this.activity = activity;
        this.context = context;
        this.videos = videos;
        this.listView = listView;
        this.adapter = adapter;
        this.flags = flags;
        this.progressDialog = progressDialog;
        this.order = order;
        this.requestToken = pageToken;
        this.favoriteIds = favoriteIds;
        this.watchLaterIds = watchLaterIds;
        this.query = query;
    }

    /* the part of a search request that every search shares */
    static String searchUrl(String order) {
        // Constants are read on every call, not cached. For order date and the default locale this
        // gives apiUrl followed by
        // search?part=snippet&type=video&maxResults=10&order=date&regionCode=US&relevanceLanguage=en&key=
        // and then the key.
        return Constants.apiUrl + "search?part=snippet&type=video&maxResults=" + PAGE_SIZE + "&order=" + order
                + "&regionCode=" + Constants.region + "&relevanceLanguage=" + Constants.language
                + "&key=" + Constants.apiKey;
    }

    /* the videos of a search answer */
    static ArrayList<VideoItem> readVideos(JSONObject json) throws JSONException {
        // Parses into a fresh list, so a missing field in any item throws JSONException before the
        // caller adds anything: a page is taken whole or not at all. An answer without items also
        // throws.
        ArrayList<VideoItem> page = new ArrayList<>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject snippet = item.getJSONObject("snippet");
            page.add(new VideoItem(snippet.getString("title"), item.getJSONObject("id").getString("videoId"),
                    snippet.getString("publishedAt"), snippet.getString("channelTitle"),
                    snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"),
                    snippet.getString("channelId")));
        }
        return page;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        String url = searchUrl(order) + "&q=" + query;
        // A null or blank token means the first page, so no pageToken parameter is sent.
        if (!AppUtils.isBlank(requestToken)) {
            url += "&pageToken=" + requestToken;
        }
        try {
            // Any failure, network or parse, becomes null, which onPostExecute treats as a page
            // that adds no videos.
            return AppUtils.fetchJson(url);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        AppUtils.dismissDialog(progressDialog);
        // known is the row count before this page; only rows from this index on get new flags. For
        // a second page after ten rows, known is 10.
        int known = videos.size();
        // A failed request or a bad answer adds no row and leaves no token for a further page.
        try {
            if (json != null) {
                videos.addAll(readVideos(json));
                // The null fallback keeps pageToken null when the answer names no further page;
                // because this line runs after readVideos, a parse error also leaves it null.
                pageToken = json.optString("nextPageToken", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows already listed keep their flags; new rows get theirs from the stored ids.
        Boolean[] favorites = Arrays.copyOf(flags.getFavoriteFlags(), videos.size());
        // Arrays.copyOf keeps the old flags and pads with null up to the new size, and the loop
        // fills every padded slot. Example: 10 old flags and 12 videos give a length-12 array
        // whose slots 10 and 11 are set from the id lists.
        Boolean[] watchLater = Arrays.copyOf(flags.getWatchLaterFlags(), videos.size());
        // After a failed page videos.size() equals known, so the loop does nothing and the arrays
        // keep their old length.
        for (int i = known; i < videos.size(); i++) {
            favorites[i] = favoriteIds.contains(videos.get(i).getVideoId());
            watchLater[i] = watchLaterIds.contains(videos.get(i).getVideoId());
        }
        flags.setFavoriteFlags(favorites);
        flags.setWatchLaterFlags(watchLater);
        // The first page builds the adapter from this task, which carries the lists and flags.
        // Later pages reuse that adapter, push the grown flags into it and ask the list to redraw.
        if (adapter == null) {
            adapter = new VideoListAdapter2(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setStates(flags);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * These getters hand out the task's own objects, so the adapter and the next page's task work
     * on the same lists and flags as this one.
     */
    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public ListView getListView() {
        return listView;
    }

    public VideoListAdapter2 getAdapter() {
        return adapter;
    }

    public VideoFlags getFlags() {
        return flags;
    }

    public String getOrder() {
        return order;
    }

    public String getPageToken() {
        return pageToken;
    }

    public ArrayList<String> getFavoriteIds() {
        return favoriteIds;
    }

    public ArrayList<String> getWatchLaterIds() {
        return watchLaterIds;
    }

    public String getQuery() {
        return query;
    }
}
