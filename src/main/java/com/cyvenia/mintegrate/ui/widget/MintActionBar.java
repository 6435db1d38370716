/*
 * Custom action bar that inflates the action_bar layout into itself and keeps references to its
 * icons, title and menu buttons. Every click goes through one handler to an ActionMenuListener as
 * the clicked view's id. Screens configure the bar by toggling each button's visibility, enabling
 * or disabling the visible action buttons, and setting a title that is shown as a currency amount
 * when it is numeric. Both inflating constructors bind views and hide the up icon, so a new bar
 * shows the layout as defined, minus that icon.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.utils.StringUtil;

public class MintActionBar extends FrameLayout implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private LinearLayout actionMenu,navigationMenu;
    private ImageView homeIcon,upIcon;
    private AutoFitTextView titleView;
    private Button nextButton,newSaleButton,clearButton,historyButton,voidButton,confirmButton,changeUserButton,searchButton,doneButton;
    private ActionMenuListener actionMenuListener;

    public interface ActionMenuListener {
        void onMenuClick(int viewId);
    }

    public MintActionBar(Context context) {
        // Delegates to the two-argument constructor, which inflates and binds views.
        this(context, null);
    }

    public MintActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's views as children, which bindViews
        // then finds by id.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.action_bar, this);

        // Bind views
        bindViews();

        setDisplayHomeAsUpEnable(false);
    }

    public MintActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.action_bar, this);
        bindViews();
        setDisplayHomeAsUpEnable(false);
    }

    /**
     * Every id must exist in action_bar with the cast type, since each view is given a click
     * listener right away.
     */
    private void bindViews() {

        homeIcon = (ImageView) findViewById(R.id.action_bar_home_icon);
        upIcon = (ImageView) findViewById(R.id.action_bar_up_icon);

        titleView = (AutoFitTextView) findViewById(R.id.action_bar_title);
        nextButton = (Button) findViewById(R.id.menunext);
        newSaleButton = (Button) findViewById(R.id.menunewsale);
        voidButton = (Button) findViewById(R.id.menuvoid);
        confirmButton = (Button) findViewById(R.id.menuverified);
        clearButton = (Button) findViewById(R.id.menuclear);
        historyButton = (Button) findViewById(R.id.menuhistory);
        changeUserButton = (Button) findViewById(R.id.menuchangeuser);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_actionbar_root);
        actionMenu = (LinearLayout) findViewById(R.id.action_bar_action_menu);
        navigationMenu = (LinearLayout) findViewById(R.id.action_bar_navigation_menu);

        searchButton = (Button) findViewById(R.id.menusearch);
        doneButton = (Button) findViewById(R.id.menudone);

        nextButton.setOnClickListener(this);
        newSaleButton.setOnClickListener(this);
        voidButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The action menu container listens too, so a click on it reaches the listener with the
        // container's own id.
        actionMenu.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        upIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        changeUserButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

    }

    /**
     * Returns the bar to an empty state; the change-user button and the left and right menus keep
     * their current visibility.
     */
    public void clearActionBar() {
        hideAllAction();
        setTitle("");
        setDisplayHomeAsUpEnable(false);
        setDisplayHomeIcon(false);
    }

    public void disableActionMenu() {
        // Only children visible now are disabled; hidden ones keep their enabled state and show it
        // again once made visible.
        int childCount = actionMenu.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = actionMenu.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                v.setEnabled(false);
            }
        }
    }

    public void disableConfirmButton() {
        confirmButton.setEnabled(false);
    }

    public void enableActionMenu() {
        int childCount = actionMenu.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = actionMenu.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                v.setEnabled(true);
            }
        }
    }

    public void enableConfirmButton() {
        confirmButton.setEnabled(true);
    }

    /**
     * Covers eight buttons; the change-user button is controlled only through showChangeUserMenu.
     */
    public void hideAllAction() {
        nextButton.setVisibility(View.GONE);
        newSaleButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        voidButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
    }

    public void hideLeftMenuAction() {
        // INVISIBLE rather than GONE keeps the menu's space in the layout.
        navigationMenu.setVisibility(View.INVISIBLE);
    }

    public void hideRightMenuAction() {
        actionMenu.setVisibility(View.INVISIBLE);
    }

    public boolean isConfirmButtonEnable() {
        return confirmButton.isEnabled();
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (actionMenuListener != null) {
            actionMenuListener.onMenuClick(v.getId());
        }
    }

    public void setActionBarActionMenuListener(ActionMenuListener listener) {
        actionMenuListener = listener;
    }

    @SuppressWarnings("deprecation")
    public void setActionBarBackgroundColor(int resId) {
        // Takes a colour resource id, not a colour value; it is resolved here.
        rootLayout.setBackgroundColor(getResources().getColor(resId));
    }

    public void setDisplayHomeAsUpEnable(boolean isShow) {

        if (isShow) {
            upIcon.setVisibility(View.VISIBLE);
        } else {
            upIcon.setVisibility(View.GONE);
        }

    }

    public void setDisplayHomeIcon(boolean isShow) {

        if (isShow) {
            homeIcon.setVisibility(View.VISIBLE);
        } else {
            homeIcon.setVisibility(View.GONE);
        }

    }

    public void setHomeIcon(int resId) {
        homeIcon.setImageResource(resId);
    }

    /**
     * Colour is reset to white first so a red negative amount does not carry over to the next
     * title.
     */
    public void setTitle(String title) {
        titleView.setTextColor(Color.WHITE);
        // If StringUtil.isDouble accepts the title, commas are stripped only for the sign test,
        // and the shown text keeps them. For example, -12.50 turns red as -$12.50, and 45 shows as
        // $45.
        if(StringUtil.isDouble(title)){
            if(Double.parseDouble(title.replace(",", ""))<0){
                titleView.setTextColor(Color.RED);
                title = title.replace("-", "-$");
            }else{
                title = "$" + title;
            }
        }
        titleView.setText(title);
    }

    public void setTitleColor(int color){
        // Expects a colour resource id, resolved through the context's resources.
        titleView.setTextColor(getContext().getResources().getColor(color));
    }

    public void showChangeUserMenu(boolean isShow) {
        if (isShow) {
            changeUserButton.setVisibility(View.VISIBLE);
        } else {
            changeUserButton.setVisibility(View.GONE);
        }
    }

    public void showClearMenu(boolean isShow) {
        if (isShow) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public void showDoneMenu(boolean isShow) {
        if (isShow) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    public void showHistoryMenu(boolean isShow) {
        if (isShow) {
            historyButton.setVisibility(View.VISIBLE);
        } else {
            historyButton.setVisibility(View.GONE);
        }
    }

    public void showLeftMenuAction() {
        navigationMenu.setVisibility(View.VISIBLE);
    }

    public void showNewSaleMenu(boolean isShow) {
        if (isShow) {
            newSaleButton.setVisibility(View.VISIBLE);
        } else {
            newSaleButton.setVisibility(View.GONE);
        }
    }

    /**
     * The title replaces the button's label only when showing; hiding leaves the last label in
     * place.
     */
    public void showNextMenu(boolean isShow, String title) {
        if (isShow) {
            nextButton.setText(title);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    public void showRightMenuAction() {
        actionMenu.setVisibility(View.VISIBLE);
    }

    public void showSearchMenu(boolean isShow) {
        if (isShow) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Void and confirm are shown and hidden as a pair; confirm's enabled state is separate and set
     * through enableConfirmButton and disableConfirmButton.
     */
    public void showVerificationMenu(boolean isShow) {
        if (isShow) {
            voidButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            voidButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }
}
