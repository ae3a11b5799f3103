/*
 * Builds a free-text search form: a query field, a sort spinner and a search button, with a banner
 * ad. The spinner entries come from two parallel string-array resources, with a prompt entry
 * inserted at index 0 that is never stored as a choice. Pressing search with no sort chosen shows
 * the prompt text as a toast. Otherwise it starts VideoListActivity, passing the query text and
 * the sort value as extras, through the host activity. onCreate must run before onCreateView,
 * because the view code uses self.
 */
package com.software.dsp.videosPUBG;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.dsp.videosPUBG.search.AppUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FreeSearchFragmentListener} interface
 * to handle interaction events.
 */
public class FreeSearchFragment extends Fragment implements View.OnClickListener {
    private FreeSearchFragmentListener listener;
    AdView adView;
    /**
     * Holds sortNames for display; choosing an entry stores the value at the same index of
     * sortValues.
     */
    private Spinner sortSpinner;
    private String[] sortNames;
    private String[] sortValues;
    /**
     * Stays null until the user picks an entry other than the prompt. Picking the prompt
     * afterwards does not clear an earlier choice.
     */
    private String selectedSort;
    private Button searchButton;
    /**
     * Copied from the "param1" and "param2" arguments in onCreate when arguments are present; no
     * shown code reads them.
     */
    private String argument1;
    private String argument2;
    private AutoCompleteTextView queryInput;
    private FreeSearchFragment self;

    public interface FreeSearchFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_search, container, false);

        adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        searchButton = (Button) view.findViewById(R.id.btnSearch);
        // The fragment itself handles the click and tells the button apart by its view id in
        // onClick.
        searchButton.setOnClickListener(this);

        queryInput = (AutoCompleteTextView) view.findViewById(R.id.textFreeSearch);

        sortSpinner = (Spinner) view.findViewById(R.id.spinner);
        Resources res = getResources();
        String[] sortNamesArray = res.getStringArray(R.array.listVideoSort);
        String[] sortValuesArray = res.getStringArray(R.array.listVideoSortValues);

        // Both arrays are one longer than the names resource to make room for the prompt at index
        // 0.
        sortNames = new String[sortNamesArray.length + 1];
        sortValues = new String[sortNamesArray.length + 1];

        sortNames[0] = self.getString(R.string.global_spinner_sort);
        // The prompt's value is "#". The selection listener skips position 0, so this value is
        // never stored in selectedSort.
        sortValues[0] = "#";

        // Shifts every resource entry up by one: names[i] and values[i] land at index i + 1. The
        // values resource must be at least as long as the names resource, or the copy throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sortNamesArray.length; i++) {
            sortNames[i + 1] = sortNamesArray[i];
            sortValues[i + 1] = sortValuesArray[i];
        }

        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(self.getActivity(), android.R.layout.simple_spinner_dropdown_item, sortNames);
        sortSpinner.setAdapter(sortAdapter);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt. For example, position 2 stores sortValuesArray[1].
                if (position != 0) {
                    selectedSort = sortValues[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FreeSearchFragmentListener) {
            listener = (FreeSearchFragmentListener) context;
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                // The sort is the only required input; the query text is not checked and may be
                // empty.
                if (AppUtils.isBlank(selectedSort)) {
                    // The spinner's prompt string doubles as the warning, and no activity is
                    // started.
                    Toast.makeText(self.getContext(), self.getString(R.string.global_spinner_sort), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(self.getActivity(), VideoListActivity.class);
                    // VideoListActivity reads these two extra keys, "txtFreeSearch" and
                    // "spinnerFreeSearch".
                    intent.putExtra("txtFreeSearch", queryInput.getText().toString());
                    intent.putExtra("spinnerFreeSearch", selectedSort);
                    // Started from the host activity with request code 0, so Android delivers the
                    // result to the activity's onActivityResult rather than to this fragment's.
                    self.getActivity().startActivityForResult(intent, 0);
                }
                break;
        }
    }
}
