/*
 * Shows the channels stored in the favourite-channels SQLite database as a list with a banner ad,
 * or a no-results layout when none are stored. onCreate must run before onCreateView because it
 * sets self and the flag holder that onCreateView reads. onCreateView loads the rows, marks every
 * row as followed, and passes the list and the flags to ChannelListAdapter. onAttach accepts only
 * a host activity that implements the listener interface.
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
import com.software.dsp.videosPUBG.database.FavoriteChannelDatabase;
import com.software.dsp.videosPUBG.model.Channel;
import com.software.dsp.videosPUBG.search.ChannelListAdapter;
import com.software.dsp.videosPUBG.search.VideoFlags;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FavoriteChannelsFragmentListener} interface
 * to handle interaction events.
 */
public class FavoriteChannelsFragment extends Fragment {
    /**
     * Replaced by the database read in onCreateView, so its initial empty list is never shown.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private FavoriteChannelsFragmentListener listener;
    /**
     * Created in onCreate. Its followed-flags array is rebuilt on every onCreateView and is
     * index-aligned with channels.
     */
    VideoFlags checkedState;
    ChannelListAdapter channelAdapter;
    /**
     * Points at this fragment once onCreate has run; onCreateView dereferences it before anything
     * else.
     */
    private FavoriteChannelsFragment self;
    private ListView listView;
    AdView adView;

    public interface FavoriteChannelsFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // The helper name "FavoriteChannelC" and version 1 pick the store; the static getAll then
        // reads every row from the writable handle.
        FavoriteChannelDatabase favoriteChannel = new FavoriteChannelDatabase(self.getActivity(), "FavoriteChannelC", null, 1);
        SQLiteDatabase writeFavorite = favoriteChannel.getWritableDatabase();
        channels = FavoriteChannelDatabase.getAll(writeFavorite);

        // The ad and the list exist only when at least one channel is stored; otherwise listView
        // and channelAdapter stay null.
        if (!channels.isEmpty()) {
            view = inflater.inflate(R.layout.fragment_channels, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstChannelsListView);
            // A new Boolean array starts full of nulls, so the fill is needed to give every entry
            // true. For example, 3 stored channels give [true, true, true].
            checkedState.setFollowedFlags(new Boolean[channels.size()]);
            Arrays.fill(checkedState.getFollowedFlags(), true);
            channelAdapter = new ChannelListAdapter(self.getContext(), channels, checkedState, self.getActivity());
            listView.setAdapter(channelAdapter);
        } else {
            // Empty store: no ad request is made.
            view = inflater.inflate(R.layout.fragment_no_results_channels, container, false);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof FavoriteChannelsFragmentListener) {
            listener = (FavoriteChannelsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // A fresh flag holder per fragment instance, ready before onCreateView sizes its arrays.
        checkedState = new VideoFlags();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment no longer points at the activity it has left.
        listener = null;
    }
}
