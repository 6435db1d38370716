/*
 * Shows a list of ApplicationSelectionItem values passed in the fragment arguments and reports a
 * tapped item to the parent fragment. onAttach takes the parent as the listener. onCreateView
 * inflates the layout and keeps the ListView and the context. onViewCreated reads the arguments,
 * binds the adapter and routes taps to respondToSelection. onDetach clears the listener. The list
 * must be stored under applicationItemsKey before the view is created.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.adapters.ApplicationSelectionAdapter;

import java.util.List;

public class ApplicationSelectionFragment extends Fragment {

    /**
     * Bundle key under which the caller stores the parcelable item list that onViewCreated reads.
     */
    public final static String applicationItemsKey = "applicationItems";
    private ListView applicationListView;
    private List<ApplicationSelectionItem> applicationItems;
    private ApplicationSelectionListener callBack;
    private Context mContext;

    public interface ApplicationSelectionListener {
        void onRequestRespondAppSelection(ApplicationSelectionItem selectedApp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the parent fragment does not implement
        // ApplicationSelectionListener; with no parent fragment, null is stored.
        callBack = (ApplicationSelectionListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_application_selection, container, false);
        mContext = inflater.getContext();
        applicationListView = (ListView) rootView.findViewById(R.id.listView_applicationNames);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }

    private void respondToSelection(ApplicationSelectionItem selectedApp) {
        callBack.onRequestRespondAppSelection(selectedApp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read here because onCreateView has already set mContext and the ListView, and the
        // adapter needs both.
        applicationItems = getArguments().getParcelableArrayList(applicationItemsKey);
        ApplicationSelectionAdapter adapter = new ApplicationSelectionAdapter(mContext, R.layout.listview_item_application_selection, applicationItems);
        applicationListView.setAdapter(adapter);
        applicationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same list that was given to the adapter, so the clicked
                // row maps directly to its element.
                ApplicationSelectionItem selectedApp = applicationItems.get(position);
                respondToSelection(selectedApp);
            }
        });
    }
}
