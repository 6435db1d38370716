/*
 * Shows a download's progress bar and status text. The public text and progress fields seed both
 * views when the view is inflated, and the two setters update them afterwards. The setters do
 * nothing until onCreateView has bound the views, so values wanted earlier must be put in the
 * fields. Creating the view also clears the parent's action bar when the parent fragment
 * implements ActionBarView.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.widget.ActionBarView;

public class DownloadFragment extends Fragment {

    /**
     * Read only once, in onCreateView; assigning these later does not reach the views, so use the
     * setters after the view exists.
     */
    public String text = "";
    public int progress = 0;

    private ProgressBar progressBar;
    private TextView downloadText;

    private void clearParentActionBar() {
        if (this.getParentFragment() instanceof ActionBarView) {
            ((ActionBarView) this.getParentFragment()).getActionBar()
                    .clearActionBar();
        }
    }

    /**
     * Values outside the bar's range are clamped by ProgressBar itself, e.g. with the default max
     * of 100 a value of 150 shows as full.
     */
    public void setDownloadProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setDownloadText(String text) {
        if (downloadText != null) {
            downloadText.setText(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tms_download, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        downloadText = (TextView) view.findViewById(R.id.txt_download);

        progressBar.setProgress(progress);
        downloadText.setText(text);

        clearParentActionBar();

        return view;
    }
}
