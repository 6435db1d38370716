/*
 * Shows a transaction error with a status heading, details and a Done button that notifies the
 * parent fragment. Views are bound in onViewCreated and filled in onActivityCreated, which runs
 * after it. The fragment therefore needs its arguments set before it is attached, because a null
 * arguments bundle throws there. onAttach requires the parent fragment to implement both
 * OnErrorDoneListener and ActionBarView, and it turns off the parent's up navigation and hides its
 * actions. Creating the view also locks the activity to portrait.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.widget.ActionBarView;
import com.cyvenia.mintegrate.ui.widget.MintActionBar;

public class TransactionErrorFragment2 extends Fragment {

	/**
	 * Argument keys; both values are read with getString, so a missing key yields null.
	 */
	public static final String STATUS_KEY = "status";
	public static final String STATUS_DETAILS_KEY = "statusDetails";

	private TextView statusView;
	private TextView statusDetailsView;
	private Button doneButton;

	private OnErrorDoneListener listener;

	public interface OnErrorDoneListener {
		void onErrorDone();
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String statusDetails = this.getArguments().getString(STATUS_DETAILS_KEY);
		String status = this.getArguments().getString(STATUS_KEY);

		// Missing details become empty text, so the layout's placeholder never shows for the
		// details view.
		if (statusDetails == null) {
			statusDetails = "";
		}

		statusDetailsView.setText(statusDetails);
		// Without a status argument the layout's heading stays.
		if (status != null) {
			statusView.setText(status);
		}

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onErrorDone();
				}
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts throw ClassCastException if the parent lacks an interface. With no parent
		// fragment, the listener is null and getActionBar throws NullPointerException.
		listener = (OnErrorDoneListener) getParentFragment();
		MintActionBar actionBar = ((ActionBarView) getParentFragment()).getActionBar();
		actionBar.setDisplayHomeAsUpEnable(false);
		actionBar.hideAllAction();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_transaction_error, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// With the listener cleared, a Done tap arriving after destroy does nothing.
		listener = null;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Requesting portrait here can make the activity restart if it is currently in landscape.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		statusView = (TextView) view.findViewById(R.id.textViewStatus);
		statusDetailsView = (TextView) view
				.findViewById(R.id.textViewStatusDetails);

		doneButton = (Button) view.findViewById(R.id.buttonDone);

	}
}
