/*
 * Binds one row of the sales history list from its transaction summary. On the first bind of a row
 * view its child views are cached in a ViewHolder stored as the view's tag, and later binds of the
 * recycled view reuse that holder. Each bind fills in the amount, card label, last four card
 * digits with the currency, and the time, then chooses a status icon and sets the refund overlay.
 */
package com.cyvenia.mintegrate.ui.defaultUI.listitem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.customization.TransactionListUICustomization;
import com.cyvenia.mintegrate.ui.model.SalesHistoryItem;
import com.cyvenia.mintegrate.ui.utils.CurrencyUtils;
import com.cyvenia.mintegrate.ui.utils.DateUtil;
import com.cyvenia.mintegrate.ui.utils.UILogger;

import java.text.ParseException;

public class SalesHistoryItemView extends SalesHistoryItem {
    private static final String TAG = SalesHistoryItemView.class.getSimpleName();

    static class ViewHolder{

        ImageView icon;
        TextView amountText;
        TextView timeText;
        TextView applicationText;
        TextView maskedPanText;
        FrameLayout refundOverlay;
        TextView currencyText;
    }

    @Override
    public void configureView(View view,TransactionListUICustomization mTransactionListUICustomization) {

        ViewHolder viewHolder = (ViewHolder)view.getTag();

        if (viewHolder == null) {

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView)view.findViewById(R.id.imageViewIcon);
            viewHolder.amountText = (TextView)view.findViewById(R.id.textViewAmount);
            viewHolder.timeText = (TextView)view.findViewById(R.id.textViewTime);
            viewHolder.applicationText = (TextView)view.findViewById(R.id.textViewCardApplication);
            viewHolder.maskedPanText = (TextView)view.findViewById(R.id.textViewCardNumberLast4Digits);
            viewHolder.refundOverlay = (FrameLayout) view.findViewById(R.id.frameLayoutOverlayRefund);
            viewHolder.currencyText = (TextView)view.findViewById(R.id.textViewCurrency);
            // The background is set only when the holder is first created, since a recycled view
            // already has it.
            view.setBackgroundColor(view.getResources().getColor(mTransactionListUICustomization.getLineItemBackground()));
            view.setTag(viewHolder);
        }

        // amount is held in cents
        String yourFormattedString = CurrencyUtils.formatCurrencyWithoutSymbol(Double.valueOf(getTransactionSummary().getAmount())/(double)100);
        viewHolder.amountText.setText(yourFormattedString);
        viewHolder.applicationText.setText(getTransactionSummary().getApplicationLabel());

        // With no masked PAN, the card digits and currency are set to empty text, so a recycled
        // row never keeps another transaction's values.
        if (getTransactionSummary().getMaskedPAN() != null) {

            int cardLength = getTransactionSummary().getMaskedPAN().length();
            // Takes the last four characters; a 16-character masked PAN gives characters 12 to 15.
            String last4DigitsStr = getTransactionSummary().getMaskedPAN().substring(cardLength - 4);
            viewHolder.maskedPanText.setText(last4DigitsStr);
            viewHolder.currencyText.setText(mTransactionListUICustomization.getCurrency());
        }
        else{

            viewHolder.maskedPanText.setText("");
            viewHolder.currencyText.setText("");
        }

        // If parsing fails, the error is logged and the raw date string is shown, so the row still
        // shows a time.
        try {

            String transactionTime = DateUtil.gethhmmaFromString(getTransactionSummary().getTransactionDate());
            viewHolder.timeText.setText(transactionTime);

        }
        catch (ParseException mE){
            UILogger.logError(TAG,"TransactionDate ("+getTransactionSummary().getTransactionDate()+") is not in dd/MM/yyyy hh:mm:ss format");
            viewHolder.timeText.setText(getTransactionSummary().getTransactionDate());
        }

        // Icon order of precedence: refunded (only when also approved), then pending signature,
        // then approved. Any other status gets the declined icon.
        boolean isApproved = (getTransactionSummary().getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_APPROVED);
        boolean isPending = (getTransactionSummary().getPaymentStatus() == GetTransactionsResponse.TransactionSummary.PAYMENT_STATUS.PAYMENT_PENDING_SIGNATURE);
        // A refund whose status is pending signature gets the pending icon, not the refunded one.
        boolean isRefund = (getTransactionSummary().getIsRefund() && isApproved);

        if (isRefund){

            viewHolder.icon.setImageResource(mTransactionListUICustomization.getIconRefunded());
        }
        else if (isPending){

            viewHolder.icon.setImageResource(mTransactionListUICustomization.getIconPending());
        }
        else if (isApproved) {

            viewHolder.icon.setImageResource(mTransactionListUICustomization.getIconApproved());
        }
        else {

            viewHolder.icon.setImageResource(mTransactionListUICustomization.getIconDeclined());
        }

        // The overlay is reset to GONE first because views are recycled. It is then shown for any
        // refund, whatever the status, so a pending refund shows the pending icon with the
        // overlay.
        viewHolder.refundOverlay.setVisibility(View.GONE);

        if (getTransactionSummary().getIsRefund()) {
            viewHolder.refundOverlay.setVisibility(View.VISIBLE);
        }
    }
}
