/*
 * PIN verification screen using the stretch layout, with its own handling of a failed PIN check.
 * Each failure increments the attempt count; on the fourth failure the callback's
 * onPinExceedsMaxRetry is called, otherwise every PIN field turns red and is cleared. onResume
 * titles the parent with the amount, red for refunds, and hides the action bar's custom view.
 */
package com.cyvenia.mintegrate.ui.defaultUI.payment;

import android.os.Bundle;
import android.widget.EditText;

import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.VerifySignatureFragment;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;

public class VerifySignatureStretchFragment extends VerifySignatureFragment {

  @Override
  public void VerificationFailed() {
      mNumberOfAttempts++;

      // Example: failures one to three leave the count at 1 to 3 and clear the fields; the fourth
      // makes it 4, which exceeds 3.
      if (mNumberOfAttempts > 3) {
          mCallback.onPinExceedsMaxRetry();
      } else {
          for (EditText pinEntry : getPinEditTexts()) {
              pinEntry.setBackgroundResource(R.drawable.shape_rounded_corners_red);
              pinEntry.setText("");
              // Steps the active index back once per cleared field and nulls the stored entry at
              // the new index, so stored entries are emptied along with the visible fields.
              mActivePinEntryIndex--;
              mPinEntries[mActivePinEntryIndex] = null;
          }
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setLayout(R.layout.fragment_verify_signature_stretch);
  }

  @Override
  public void onResume() {
      super.onResume();
      getActionBar().setDisplayShowCustomEnabled(false);
      if (mIsRefund) {
          ((ToolbarTitleListener) getParentFragment()).setTitleColor(getResources().getColor(R.color.red));
      }
      ((ToolbarTitleListener) getParentFragment()).setTitle(title_amount);
      getActionBar().setDisplayHomeAsUpEnabled(true);
  }
}
