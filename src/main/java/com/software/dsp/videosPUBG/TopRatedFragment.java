/*
 * Shows top rated videos fetched live, or a no-connection layout when the network was unavailable.
 * onCreate records connectivity once, and onCreateView picks the layout from that flag. When
 * online it loads a banner ad, shows a searching dialog and starts a LiveSearchTask with the list
 * view and the dialog. The host activity must implement OnFragmentInteractionListener.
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
 * Fragment that lists the top rated videos.
 */
public class TopRatedFragment extends Fragment {

    private OnFragmentInteractionListener listener;
    private ProgressDialog progressDialog;
    private ListView listView;
    AdView adView;
    /**
     * Defaults to true but is overwritten in onCreate, before onCreateView reads it; it is not
     * checked again if only the view is recreated.
     */
    private boolean online = true;

    public TopRatedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if(!online){
            view = inflater.inflate(R.layout.fragment_no_online, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_top_rated, container, false);

            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            listView = (ListView) view.findViewById(R.id.lstVideosListView);
            progressDialog = new ProgressDialog(getActivity());
            // The dialog is shown before the task starts and is passed to it along with the list
            // view.
            AppUtils.showDialog(progressDialog, getString(R.string.global_searching));

            // The string rating and Constants.searchPubgKey are the search parameters for this
            // list; a new task runs every time an online view is created.
            new LiveSearchTask(getActivity(), this.getContext(), progressDialog, listView, "rating", Constants.searchPubgKey).execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        this.online = AppUtils.isNetworkAvailable(getActivity());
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
