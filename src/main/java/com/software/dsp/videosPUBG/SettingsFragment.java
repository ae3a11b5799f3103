/*
 * Inflates a settings layout and fills its R.id.fragment_settings container with a new
 * SettingsContentFragment. The host activity must implement OnFragmentInteractionListener, and any
 * param1 and param2 arguments are read in onCreate.
 */
package com.software.dsp.videosPUBG;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that hosts the settings screen.
 */
public class SettingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    private OnFragmentInteractionListener listener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Uses the activity's framework fragment manager rather than this fragment's child
        // manager, and commits a new SettingsContentFragment every time the view is created;
        // commit is asynchronous, so the content appears after this method returns.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_settings, new SettingsContentFragment()).commit();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException
        // naming that context.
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
