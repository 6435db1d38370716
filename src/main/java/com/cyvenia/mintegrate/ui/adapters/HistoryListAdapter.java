/*
 * Backs a list view with TransactionListItem rows of several view types. Each item reports its
 * type, the supplied map turns that type into a layout to inflate, and the item then fills the row
 * using the shared customization. Callers fill the exposed items list and requestIds set directly,
 * and clear empties both together.
 */
package com.cyvenia.mintegrate.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.model.TransactionListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryListAdapter extends BaseAdapter {

	private TransactionListUICustomization customization;
	private Context context;
	private List<TransactionListItem> items = new ArrayList<>();
	private Set<String> requestIds = new HashSet<>();
	private Map<Integer, Integer> viewTypeLayouts;

	public HistoryListAdapter(Context context, Map<Integer, Integer> viewTypeLayouts,
	                          TransactionListUICustomization customization) {

		this.context = context;
		this.customization = customization;
		this.viewTypeLayouts = viewTypeLayouts;
	}

	public List<TransactionListItem> getItems() {
		return items;
	}

	public String getLastRequestId() {
		String requestId;
		// An empty list yields an empty string, not null.
		if (getCount() == 0) {
			requestId = "";
		} else {
			Object dataObject = items.get(getCount() - 1);
			// Only a SalesHistoryItem carries a request id, so any other type in the last row
			// throws.
			if (dataObject instanceof SalesHistoryItem) {
				SalesHistoryItem salesHeaderItem = (SalesHistoryItem) dataObject;
				requestId = salesHeaderItem.getTransactionSummary().getTransactionRequestId();
			} else {
				throw new RuntimeException("wrong data type in history list");
			}
		}

		return requestId;
	}

	public Set<String> getRequestIds() {
		return requestIds;
	}

	public void clear() {
		items.clear();
		requestIds.clear();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isEnabled();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; callers read them through getItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Android expects these types to lie between 0 and getViewTypeCount() minus 1.
		return items.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransactionListItem item = items.get(position);

		View view = convertView;

		// A recycled view is reused unchanged, since the list view only hands back views of this
		// position's type.
		if (view == null) {
			// Unboxing throws NullPointerException when the map has no entry for the item's type.
			int itemLayoutId = viewTypeLayouts.get(item.getType());
			view = LayoutInflater.from(context).inflate(itemLayoutId, parent,false);
		}

		item.configureView(view, customization);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeLayouts == null ? 0 : viewTypeLayouts.size();
	}


}
