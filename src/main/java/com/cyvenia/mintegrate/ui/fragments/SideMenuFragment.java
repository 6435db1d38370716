/*
 * Lists the side menu options from a static array and passes a tapped option to the hosting
 * activity. The activity must implement OnSideMenuClickListener, or the cast in onActivityCreated
 * throws. The array is built once, when the class loads, so the refund-or-void entry reflects the
 * rollback type configured in MintegrateUI at that moment. A local broadcast receiver for login
 * status changes redraws the visible rows. It is registered on the first resume and removed in
 * onDestroy.
 */
package com.cyvenia.mintegrate.ui.fragments;

import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvenia.mintegrate.ui.MintegrateUI;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.adapters.SideMenuAdapter;
import com.cyvenia.mintegrate.ui.customization.UICustomization.RollbackType;
import com.cyvenia.mintegrate.ui.model.SideMenuItem;
import com.cyvenia.mintegrate.ui.model.SideMenuItem.MenuOption;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;

public class SideMenuFragment extends ListFragment {

	private final String className = SideMenuFragment.class.getName();
	private ListView listView = null;

	/**
	 * onListItemClick indexes this array directly with the tapped position. The second entry is
	 * whatever createRefundOrVoidItem returned, including null for a rollback type other than
	 * REFUND or VOID.
	 */
	private static SideMenuItem[] menuItems = new SideMenuItem[] {

			new SideMenuItem(MenuOption.NewSale, R.drawable.side_menu_ico_new_sale,
					true),
			createRefundOrVoidItem(),
			new SideMenuItem(MenuOption.History,
					R.drawable.side_menu_ico_transactionhistory, true),
			new SideMenuItem(MenuOption.Settings,
					R.drawable.side_menu_ico_setting, true),
			new SideMenuItem(MenuOption.Support,
					R.drawable.side_menu_ico_support, false),
			new SideMenuItem(MenuOption.About, R.drawable.side_menu_ico_about,
					false),
			new SideMenuItem(MenuOption.Login, R.drawable.side_menu_ico_login,
					false) };

	/**
	 * Runs during static initialisation, so MintegrateUI must already hold its customization when
	 * this class is first loaded. REFUND and VOID share the refund icon and differ only in the
	 * option passed on a tap.
	 */
	private static SideMenuItem createRefundOrVoidItem() {
		if (MintegrateUI.getInstance().getUICustomization().getRollbackType() == RollbackType.REFUND)
			return new SideMenuItem(MenuOption.Refund,
					R.drawable.side_menu_ico_refund, true);
		else if (MintegrateUI.getInstance().getUICustomization()
				.getRollbackType() == RollbackType.VOID)
			return new SideMenuItem(MenuOption.Void,
					R.drawable.side_menu_ico_refund, true);

		else
			return null;
	}

	public interface OnSideMenuClickListener {
		public void onSideMenuClick(MenuOption option);
	};

	private OnSideMenuClickListener listener;

	private BroadcastReceiver loginStatusReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = getListView();
		// Throws ClassCastException if the activity does not implement OnSideMenuClickListener,
		// and a null activity here leaves the listener null.
		listener = (OnSideMenuClickListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setListAdapter(new SideMenuAdapter(getActivity(), menuItems));

		return inflater.inflate(R.layout.fragment_side_menu, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The null check lets a tap that arrives before onActivityCreated pass without a callback.
		MenuOption option = menuItems[position].getOption();

		if (listener != null) {
			listener.onSideMenuClick(option);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered on the first resume only and unregistered in onDestroy, so
		// status changes while paused are not missed.
		if (loginStatusReceiver != null) {
			return;
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				loginStatusReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {

						if (listView != null) {
							// invalidateViews makes the list redraw its visible rows, so they are
							// rebuilt after a login status broadcast.
							listView.invalidateViews();
						}
					}
				}, LoginStatusUtil.INTENTFILTER_STATUS_CHANGED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (loginStatusReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
					loginStatusReceiver);
			// Nulling the field resets the guard in onResume, so a later resume would register a
			// fresh receiver.
			loginStatusReceiver = null;
		}
	}
}
