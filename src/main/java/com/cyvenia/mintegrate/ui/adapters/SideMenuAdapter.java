/*
 * Renders a fixed array of side menu items as icon-and-title rows, dimming and disabling rows that
 * need a login while the user is logged out. Login state is read through LoginStatusUtil on each
 * isEnabled and getView call. getView also rewrites the shared items so that the Login or LogOut
 * row matches that state.
 */
package com.cyvenia.mintegrate.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.model.SideMenuItem;
import com.cyvenia.mintegrate.ui.utils.LoginStatusUtil;

public class SideMenuAdapter extends BaseAdapter {

	private SideMenuItem[] menuItems = null;
	private Context context;

	/**
	 * The context is later cast to Activity for the login checks, so it must be an Activity.
	 */
	public SideMenuAdapter(Context context, SideMenuItem[] menuItems) {
		this.menuItems = menuItems;
		this.context = context;

	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}


	@Override
	public boolean isEnabled(int i) {
		// Rows whose loginRequired flag is false are always enabled; the others are enabled only while
		// logged in.
		return (!menuItems[i].isLoginRequired() || LoginStatusUtil.isLogin((Activity) context));
	}

	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int i) {
		// Rows are not exposed through getItem or getItemId, which return null and 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Every row uses the menu_item layout, so any recycled view fits any position.
			view = inflater.inflate(R.layout.menu_item, parent, false);
			holder = new ViewHolder();

			holder.icon = (ImageView) view.findViewById(R.id.menu_item_icon);
			holder.title = (TextView) view.findViewById(R.id.menu_item_title);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SideMenuItem menuItem = menuItems[position];

		// Binding flips a Login item to LogOut, or back again, to match the current login state,
		// changing the shared SideMenuItem in place. Its loginRequired flag is cleared, so the login row
		// stays enabled.
		if (menuItem.getOption() == SideMenuItem.MenuOption.Login
				&& LoginStatusUtil.isLogin((Activity) context)) {
			menuItem.setIconId(R.drawable.side_menu_ico_logout);
			menuItem.setOption(SideMenuItem.MenuOption.LogOut);
			menuItem.setLoginRequired(false);
		} else if (menuItem.getOption() == SideMenuItem.MenuOption.LogOut
				&& !LoginStatusUtil.isLogin((Activity) context)) {
			menuItem.setIconId(R.drawable.side_menu_ico_login);
			menuItem.setOption(SideMenuItem.MenuOption.Login);
			menuItem.setLoginRequired(false);
		}

		// The title text comes from the option's toString, so it changes when the Login or LogOut
		// option flips.
		holder.title.setText(menuItem.getOption().toString());
		holder.icon.setImageResource(menuItem.getIconId());

		// This is the same rule as isEnabled: a login-required item while logged out is disabled
		// and gets alpha 0.4, and any other row gets full opacity.
		boolean enabled = !menuItem.isLoginRequired() || LoginStatusUtil.isLogin((Activity) context);

		if (enabled) {
			view.setAlpha(1);

		} else {
			view.setAlpha(0.4f);
		}
		view.setEnabled(enabled);


		return view;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
