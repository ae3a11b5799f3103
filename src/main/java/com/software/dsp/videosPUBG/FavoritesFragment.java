/*
 * Shows the rows of the watchLater SQLite database as a list, or a no-results layout when there
 * are none. onCreate stores the fragment in self and creates a fresh VideoFlags, and onCreateView
 * relies on both, so it must run after onCreate, which the fragment lifecycle ensures. The view
 * builds two Boolean arrays that line up with the video list and hands them to VideoListAdapter2
 * with the videos. The watch later flags are all true, and a favorite flag is true only where that
 * video's id is among the stored favorite ids. The host activity must implement
 * OnFragmentInteractionListener or attaching fails.
 */
package com.software.dsp.videosPUBG;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.dsp.videosPUBG.database.WatchLaterDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.VideoFlags;
import com.software.dsp.videosPUBG.search.VideoListAdapter2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragment that lists the videos saved in the watch later database.
 */
public class FavoritesFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate; they stay null when no arguments were set.
     */
    private String param1;
    private String param2;
    private ListView listView;
    AdView adView;
    private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    private OnFragmentInteractionListener listener;

    private FavoritesFragment self;
    VideoListAdapter2 adapter;
    VideoFlags checkedState;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Opens the watchLater database at version 1 each time the view is built; getAll closes
        // that handle after reading and returns the videos newest first.
        videos = WatchLaterDatabase.getAll(new WatchLaterDatabase(this.self.getActivity(), "watchLater", null, 1).getWritableDatabase());
        // With no saved videos the ad and the list are skipped entirely.
        if(videos.isEmpty()){
            view = inflater.inflate(R.layout.fragment_no_results, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_favorites, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);

            // Both flag arrays are indexed like videos, so position i in the adapter reads flag i
            // in each array.
            int size = videos.size();
            // every listed video comes from the watch later list
            checkedState.setWatchLaterFlags(new Boolean[size]);
            Arrays.fill(checkedState.getWatchLaterFlags(), Boolean.TRUE);
            ArrayList<String> favorites = VideoFlags.loadFavoriteIds(this.self.getActivity());
            checkedState.setFavoriteFlags(new Boolean[size]);
            // Example: with three videos where only the second id is a stored favorite, the
            // favorite flags become false, true, false while the watch later flags are all true.
            for (int i = 0; i < videos.size(); i++) {
                checkedState.getFavoriteFlags()[i] = favorites.contains(videos.get(i).getVideoId());
            }
            adapter = new VideoListAdapter2(this.self.getContext(), videos, checkedState, this.self.getActivity());
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the listener, so this fragment cannot be attached
        // to any other activity.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
        this.self = this;
        this.checkedState = new VideoFlags();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
