/*
 * Shows search results ordered by "relevance" for Constants.searchPubgKey. Network availability is
 * checked once in onCreate and decides between a no-online layout and the results layout. In the
 * results layout it loads a banner ad, shows a progress dialog, and starts LiveSearchTask with
 * that dialog and the list view. It matches the latest-videos screen except for the order string
 * and the layout.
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
 * {@link MoreRelevantVideosFragmentListener} interface
 * to handle interaction events.
 */

public class MoreRelevantVideosFragment extends Fragment {
    private ProgressDialog progressDialog;
    private MoreRelevantVideosFragmentListener listener;
    private ListView listView;
    AdView adView;
    /**
     * Filled in by onCreate; stays fixed for the life of this fragment instance.
     */
    private boolean online = true;

    public interface MoreRelevantVideosFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // No network: only the no-online layout is inflated, without an ad or a search.
        if (!online) {
            view = inflater.inflate(R.layout.fragment_no_online, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_more_relevant, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);
            // The dialog opens before the search starts; the task is given the dialog and the list
            // view.
            progressDialog = new ProgressDialog(getActivity());
            AppUtils.showDialog(progressDialog, this.getString(R.string.global_searching));
            // "relevance" is the order passed to the task; the other arguments match the
            // latest-videos call.
            new LiveSearchTask(getActivity(), this.getContext(), progressDialog, listView, "relevance", Constants.searchPubgKey).execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the interface throws.
        if (context instanceof MoreRelevantVideosFragmentListener) {
            listener = (MoreRelevantVideosFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sampled before any view is built, so onCreateView can branch on it.
        online = AppUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fragment stops holding the activity after detaching.
        listener = null;
    }
}
