/*
 * Lists the videos recorded in the last-watched SQLite database, or shows a no-results layout when
 * none are recorded. WatchVideoActivity adds to this store when a video ends, using the same name
 * and version. For each row, the favourite and watch-later flags are computed by checking the
 * video id against the id lists returned by VideoFlags. The flags and the list go to
 * VideoListAdapter2 index by index. onCreate must run first, because it creates self and the flag
 * holder.
 */
package com.software.dsp.videosPUBG;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.dsp.videosPUBG.database.LastQueriesDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.VideoFlags;
import com.software.dsp.videosPUBG.search.VideoListAdapter2;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LastWatchedFragmentListener} interface
 * to handle interaction events.
 */
public class LastWatchedFragment extends Fragment {
    /**
     * Replaced by the database read in onCreateView; index i matches index i of both flag arrays.
     */
    private ArrayList<VideoItem> watchedVideos = new ArrayList<>();
    private LastWatchedFragmentListener listener;
    VideoFlags checkedState;
    VideoListAdapter2 videoAdapter;
    /**
     * Read from the "param1" and "param2" arguments in onCreate when arguments exist; not read
     * anywhere in this class.
     */
    private String argument1;
    private String argument2;
    private LastWatchedFragment self;
    private ListView listView;
    AdView adView;

    public interface LastWatchedFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // "LastQueriesC" at version 1 is the same helper configuration WatchVideoActivity writes
        // through.
        LastQueriesDatabase last = new LastQueriesDatabase(self.getActivity(), "LastQueriesC", null, 1);
        SQLiteDatabase writeLast = last.getWritableDatabase();
        watchedVideos = LastQueriesDatabase.getAll(writeLast);

        // The ad, the list and the flags are prepared only for a non-empty history.
        if (!watchedVideos.isEmpty()) {
            view = inflater.inflate(R.layout.fragment_last_watched, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);
            // Both id lists are loaded once, before the loop, rather than once per row.
            ArrayList<String> favorites = VideoFlags.loadFavoriteIds(getActivity());
            checkedState.setFavoriteFlags(new Boolean[watchedVideos.size()]);
            ArrayList<String> watchable = VideoFlags.loadWatchLaterIds(getActivity());
            checkedState.setWatchLaterFlags(new Boolean[watchedVideos.size()]);
            // Unlike the favourites screen, neither flag is assumed; both are looked up. For
            // example, ids [a, b] with favourites [a] and watch-later [] give favourite [true,
            // false] and watch-later [false, false].
            for (int i = 0; i < watchedVideos.size(); i++) {
                checkedState.getFavoriteFlags()[i] = favorites.contains(watchedVideos.get(i).getVideoId());
                checkedState.getWatchLaterFlags()[i] = watchable.contains(watchedVideos.get(i).getVideoId());
            }
            videoAdapter = new VideoListAdapter2(self.getContext(), watchedVideos, checkedState, self.getActivity());
            listView.setAdapter(videoAdapter);
        } else {
            // This empty history reuses the favourites screen's no-results layout.
            view = inflater.inflate(R.layout.fragment_no_results, container, false);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity without this interface throws a RuntimeException.
        if (context instanceof LastWatchedFragmentListener) {
            listener = (LastWatchedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
        self = this;
        // Flag holder for onCreateView, created per fragment instance.
        checkedState = new VideoFlags();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
