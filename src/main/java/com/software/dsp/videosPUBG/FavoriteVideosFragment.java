/*
 * Lists the videos saved in the favourites SQLite database, or shows a no-results layout when
 * there are none. Each row carries two flags in a shared VideoFlags holder, favourite and watch
 * later, index-aligned with the video list. Every favourite flag is true, because the rows come
 * from the favourites store. Watch-later flags come from matching each video id against the ids
 * returned by VideoFlags.loadWatchLaterIds. onCreate must run first, since it sets self and the
 * flag holder used by onCreateView.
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
import com.software.dsp.videosPUBG.database.FavoritesDatabase;
import com.software.dsp.videosPUBG.model.VideoItem;
import com.software.dsp.videosPUBG.search.VideoFlags;
import com.software.dsp.videosPUBG.search.VideoListAdapter2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FavoriteVideosFragmentListener} interface
 * to handle interaction events.
 */
public class FavoriteVideosFragment extends Fragment {
    /**
     * Overwritten by the database read in onCreateView; position i here matches index i of both
     * flag arrays.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private FavoriteVideosFragmentListener listener;
    /**
     * Created in onCreate and handed to VideoListAdapter2 along with the list it describes.
     */
    VideoFlags checkedState;
    VideoListAdapter2 videoAdapter;
    private FavoriteVideosFragment self;
    private ListView listView;
    AdView adView;

    public interface FavoriteVideosFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The helper is named "favorite" at version 1, and getAll reads the whole table through
        // the writable handle.
        FavoritesDatabase favorite = new FavoritesDatabase(self.getActivity(), "favorite", null, 1);
        SQLiteDatabase writeFavorite = favorite.getWritableDatabase();
        videos = FavoritesDatabase.getAll(writeFavorite);

        // The ad and the list are set up only when the store is non-empty.
        if (!videos.isEmpty()) {
            view = inflater.inflate(R.layout.fragment_favorites, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);
            // Every listed video comes from the favourites store, so each favourite flag is filled
            // with true. This also replaces the nulls of a new Boolean array.
            checkedState.setFavoriteFlags(new Boolean[videos.size()]);
            Arrays.fill(checkedState.getFavoriteFlags(), true);
            // The stored watch-later ids are read once and then matched per video below.
            ArrayList<String> watchable = VideoFlags.loadWatchLaterIds(getActivity());
            checkedState.setWatchLaterFlags(new Boolean[videos.size()]);
            // Each flag is true only when the video's id appears in the loaded id list. For
            // example, video ids [a, b] with stored ids [b] give [false, true]. contains is a
            // linear scan, so n videos and m ids cost n times m comparisons.
            for (int i = 0; i < videos.size(); i++) {
                checkedState.getWatchLaterFlags()[i] = watchable.contains(videos.get(i).getVideoId());
            }
            // The adapter receives the same list and flag holder, so their sizes must agree.
            videoAdapter = new VideoListAdapter2(self.getContext(), videos, checkedState, self.getActivity());
            listView.setAdapter(videoAdapter);
        } else {
            // With no favourites, no ad is loaded, and listView and videoAdapter stay null.
            view = inflater.inflate(R.layout.fragment_no_results, container, false);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity without the interface makes attaching throw.
        if (context instanceof FavoriteVideosFragmentListener) {
            listener = (FavoriteVideosFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Must exist before onCreateView, which sets its arrays.
        checkedState = new VideoFlags();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference to the activity once detached.
        listener = null;
    }
}
