/*
 * Shows each ApplicationSelectionItem as one row of the given layout, writing its application
 * label into a TextView. Recycled rows are reused through a holder stored as the view's tag.
 */
package com.cyvenia.mintegrate.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.models.ApplicationSelectionItem;
import com.cyvenia.mintegrate.ui.R;

import java.util.List;

public class ApplicationSelectionAdapter extends ArrayAdapter<ApplicationSelectionItem> {

	private int layoutResource;
	private List<ApplicationSelectionItem> items = null;

	public ApplicationSelectionAdapter(Context context, int layoutResource,
	                                   List<ApplicationSelectionItem> items) {
		// The superclass gets no list, so getCount and getView read the list kept here rather than
		// ArrayAdapter's own storage.
		super(context, layoutResource);

		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity or
			// this throws ClassCastException.
			LayoutInflater inflater =
					((Activity) this.getContext()).getLayoutInflater();
			view = inflater.inflate(layoutResource, parent, false);

			holder = new ViewHolder();

			holder.applicationLabelView = (TextView) view.findViewById(R.id.textViewApplicationLabel);

			view.setTag(holder);
		} else {
			// A recycled row already carries the holder that was tagged on it when it was
			// inflated.
			holder = (ViewHolder) view.getTag();
		}

		ApplicationSelectionItem menuItem = items.get(position);

		holder.applicationLabelView.setText(menuItem.getApplicationLabel());
		return view;
	}

	static class ViewHolder {
		TextView applicationLabelView;
	}
}
