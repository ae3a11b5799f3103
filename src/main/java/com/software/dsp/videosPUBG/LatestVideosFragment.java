/*
 * Shows the newest videos for one search key, from a live network search. Network availability is
 * checked once in onCreate; when it is down, only a no-online layout is inflated. Otherwise the
 * view loads a banner ad and shows a progress dialog. It then starts LiveSearchTask with the
 * dialog, the list view, the order "date" and Constants.searchPubgKey, which is where results for
 * the list come from.
 */
package com.software.dsp.videosPUBG;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.dsp.videosPUBG.search.AppUtils;
import com.software.dsp.videosPUBG.search.Constants;
import com.software.dsp.videosPUBG.search.LiveSearchTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LatestVideosFragmentListener} interface
 * to handle interaction events.
 */
public class LatestVideosFragment extends Fragment {
    private ProgressDialog progressDialog;
    private LatestVideosFragmentListener listener;
    private ListView listView;
    AdView adView;
    /**
     * Starts true but is overwritten in onCreate. A view recreated later reuses that one sample
     * rather than checking the network again.
     */
    private boolean online = true;

    public interface LatestVideosFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Offline: no ad, dialog or search is created, and listView stays null.
        if (!online) {
            view = inflater.inflate(R.layout.fragment_no_online, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_latest, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);
            // The dialog is shown before the task starts and is handed to it along with the list
            // view.
            progressDialog = new ProgressDialog(getActivity());
            AppUtils.showDialog(progressDialog, this.getString(R.string.global_searching));
            // "date" is the order string and searchPubgKey the key; the sibling screens differ
            // only in these two arguments and the layout.
            new LiveSearchTask(getActivity(), this.getContext(), progressDialog, listView, "date", Constants.searchPubgKey).execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or this throws.
        if (context instanceof LatestVideosFragmentListener) {
            listener = (LatestVideosFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network check runs before any view exists, so onCreateView always sees the result.
        online = AppUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference to the detached activity.
        listener = null;
    }
}
