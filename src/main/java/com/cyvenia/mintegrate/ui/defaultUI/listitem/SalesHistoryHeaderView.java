/*
 * Binds a section header row. On first use it caches the title TextView in the row's tag so
 * recycled rows skip the lookup, and on every bind it sets the title text and the header text and
 * background colours from the customisation.
 */
package com.cyvenia.mintegrate.ui.defaultUI.listitem;

import android.view.View;
import android.widget.TextView;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItemHeader;

public class SalesHistoryHeaderView extends SalesHistoryItemHeader {

    static class HeaderViewHolder{

        TextView titleText;
    }

    @Override
    public void configureView(View view, TransactionListUICustomization mTransactionListUICustomization) {

        HeaderViewHolder viewHolder = (HeaderViewHolder)view.getTag();

        if (viewHolder == null){

            viewHolder = new HeaderViewHolder();
            viewHolder.titleText = (TextView)view.findViewById(R.id.textViewTitle);
            view.setTag(viewHolder);
        }

        viewHolder.titleText.setText(mTitle);
        // The colours are resource ids resolved on every bind, so a reused row always takes this
        // header's colours.
        viewHolder.titleText.setTextColor(view.getResources().getColor(mTransactionListUICustomization.getHeaderTextColor()));
        view.setBackgroundColor(view.getContext().getResources().getColor(mTransactionListUICustomization.getHeaderBackground()));
    }
}
