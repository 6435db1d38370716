/*
 * Adds a from/to date-and-time range to the advanced transaction search. Tapping either date field
 * opens a date dialog and then a time dialog. onTimeSet checks the pick against the current time
 * and against the other end of the range. It then stores the pick in startDateCalendar or
 * endDateCalendar and shows it in the field. doSearch puts the base class's text filters and both
 * calendars, formatted for the API, into an AdvanceSearchData and hands it to mCallback. The start
 * field's text is kept in shared preferences, so it reappears when the view is rebuilt, and
 * clear() removes it.
 */
package com.cyvenia.mintegrate.ui.defaultUI.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.cyvenia.mintegrate.ui.R;
import com.cyvenia.mintegrate.ui.fragments.AdvancedSearchFragment;
import com.cyvenia.mintegrate.ui.model.AdvanceSearchData;
import com.cyvenia.mintegrate.ui.utils.DialogUtil;
import com.cyvenia.mintegrate.ui.utils.StringUtil;
import com.cyvenia.mintegrate.ui.utils.UISharedPreferencesUtil;
import com.cyvenia.mintegrate.ui.widget.ToolbarTitleListener;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The class is its own listener for field and clear-button clicks, for the date dialog and for the
 * time dialog. selectedFieldId carries which field started the dialog chain from one callback to
 * the next.
 */
public class AdvancedSearchDateRangeFragment extends AdvancedSearchFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public static final String datePickerTag = "datepicker";
    public static final String timePickerTag = "timepicker";
    public static final String displayDateFormatPattern = "dd MMMM yyyy  HH:mm ";
    public static final String apiDateFormatPattern = "ddMMyyyyHHmmZZ";
    /**
     * Id of the date field whose picker is open. onClick sets it before showDatePicker runs, and
     * every dialog callback branches on it. It is 0 until a field is tapped.
     */
    private int selectedFieldId = 0;
    /**
     * Scratch calendars for the pick in progress. onDateSet writes the date and onTimeSet writes
     * the hour and minute, and only then is the result copied into the start or end calendar. A
     * pick rejected in onTimeSet therefore leaves the accepted values as they were.
     */
    private Calendar fromPickerCalendar = Calendar.getInstance();
    private Calendar toPickerCalendar = Calendar.getInstance();
    /**
     * True once onTimeSet has stored a value for that end of the range, and cleared by the
     * matching clear button. showDatePicker uses it to open the dialog on the stored value.
     */
    private boolean startDateSelected = false;
    private boolean endDateSelected = false;
    /**
     * Accepted range bounds used by doSearch. They start at the moment the fragment is created,
     * and each counts only while its text view is non-empty.
     */
    private Calendar startDateCalendar = Calendar.getInstance();
    private Calendar endDateCalendar = Calendar.getInstance();
    /**
     * Uses the default locale, so the month name in the field text follows the device language.
     * This same text is persisted and later parsed back in onCreateView.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat(displayDateFormatPattern);
    /**
     * Format sent to the search API: two-digit day and month, four-digit year, hour, minute, then
     * the RFC 822 zone offset. For example, 14:05 at offset +05:30 ends in "1405+0530".
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat(apiDateFormatPattern);
    private TextView startDateView;
    private TextView endDateView;
    private ImageView clearStartDateButton;
    private ImageView clearEndDateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.fragment_advanced_search);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.advanced_serach_menu, menu);
        ((ToolbarTitleListener) getParentFragment()).setTitle("Advanced Search");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_dark);
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        startDateView = (TextView) view.findViewById(R.id.txt_serach_date_from);
        endDateView = (TextView) view.findViewById(R.id.txt_serach_date_to);
        clearStartDateButton = (ImageView) view.findViewById(R.id.btn_clear_start_date);
        clearEndDateButton = (ImageView) view.findViewById(R.id.btn_clear_end_date);

        clearStartDateButton.setOnClickListener(this);
        clearEndDateButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        // Restores the start text saved by the last doSearch. Only the text and startDateCalendar
        // are restored, so startDateSelected stays false and the clear button keeps its layout
        // visibility.
        String tempStartDate = UISharedPreferencesUtil.getTransactionStartDate(getActivity());
        if (!StringUtil.isEmptyOrNull(tempStartDate)) {
            startDateView.setText(tempStartDate);
            try {
                // This pattern is displayDateFormatPattern without its trailing space. Change
                // either pattern only together with the other. A
                // parse failure is only logged, leaving startDateCalendar at the current time.
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy  HH:mm", Locale.getDefault());
                startDateCalendar.setTime(formatter.parse(tempStartDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Builds the search model only when a callback is attached. A date is sent only when its field
     * shows text, so clearing a field drops it from the query even though its calendar still holds
     * a value.
     */
    @Override
    public void doSearch() {
        if (mCallback != null) {
            AdvanceSearchData model = new AdvanceSearchData();
            model.salesNote = editText_notes.getText().toString();
            model.cardHolderName = editText_cardHolder_name.getText().toString();
            model.cardNumber = editText_cardNumber.getText().toString();
            model.stan = editText_stan.getText().toString();
            if (!startDateView.getText().toString().equals("")) {
                model.startDate = apiDateFormat.format(startDateCalendar.getTime());
                // Persists the displayed start text rather than the API string, because
                // onCreateView parses it back with the display pattern. The end date is not
                // persisted.
                UISharedPreferencesUtil.saveTransactionStartDate(startDateView.getText().toString(), getActivity());
            }
            if (!endDateView.getText().toString().equals("")) {
                model.endDate = apiDateFormat.format(endDateCalendar.getTime());
            }
            mCallback.doAdvancedSearch(model);
        }
    }

    /**
     * Tapping a date field records which one it was and opens the date dialog. A clear button
     * empties its field, resets its calendar to now and marks it unselected, so the next pick is
     * checked as if that end had never been set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search) {
            doSearch();
        } else if (id == R.id.txt_serach_date_from || id == R.id.txt_serach_date_to) {
            selectedFieldId = id;
            showDatePicker();
        } else if (id == R.id.btn_clear_start_date) {
            startDateView.setText("");
            startDateCalendar = Calendar.getInstance();
            clearStartDateButton.setVisibility(View.GONE);
            startDateSelected = false;
        } else if (id == R.id.btn_clear_end_date) {
            endDateView.setText("");
            endDateCalendar = Calendar.getInstance();
            clearEndDateButton.setVisibility(View.GONE);
            endDateSelected = false;
        }
    }

    /**
     * Chooses the date the dialog opens on. A stored selection is reused; otherwise the dialog
     * opens on today, except that an empty, unselected start field opens one day earlier.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();

        if (selectedFieldId == R.id.txt_serach_date_from) {
            if (startDateSelected) {
                copyDateTime(this.startDateCalendar, calendar);
            }
            else {
                if (startDateView.getText().toString().isEmpty()) {
                    // The one-day shift is made on startDateCalendar itself and not only on the
                    // local copy, so the stored start value moves back a day too.
                    startDateCalendar.add(Calendar.DATE, -1);
                    copyDateTime(this.startDateCalendar, calendar);
                }
            }
        }
        else if (selectedFieldId == R.id.txt_serach_date_to) {
            if (endDateSelected) {
                copyDateTime(this.endDateCalendar, calendar);
            }
        }
        DatePickerDialog dateDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        // The upper year limit comes from the date the dialog opens on, not from today.
        dateDialog.setYearRange(1970, calendar.get(Calendar.YEAR));
        dateDialog.setCloseOnSingleTapDay(false);
        dateDialog.setCancelable(true);
        dateDialog.show(getChildFragmentManager(), datePickerTag);
    }

    /**
     * Stores the chosen day in the active field's scratch calendar, then overwrites its hour and
     * minute with the current time. The time dialog therefore always opens at the current time,
     * whatever time that calendar held before.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar calendar = null;
        if (selectedFieldId == R.id.txt_serach_date_from) {
            fromPickerCalendar.set(year, month, day);
            calendar = fromPickerCalendar;
        }
        else if (selectedFieldId == R.id.txt_serach_date_to) {
            toPickerCalendar.set(year, month, day);
            calendar = toPickerCalendar;
        }
        calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true,
                false);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        // The time dialog cannot be cancelled, so a chosen date always goes on to onTimeSet. The
        // date dialog stays cancelable, and this class does nothing when it is cancelled.
        timePickerDialog.setCancelable(false);
        timePickerDialog.show(getChildFragmentManager(), timePickerTag);
    }

    /**
     * Finishes a pick. For the start field, a past time is accepted unless an end is set and the
     * pick is not before it; startDateCalendar then keeps its old value, but the field is still
     * refreshed and marked selected. A time at or after now is replaced, by a date two days before
     * the end when an end is set, or by the current time otherwise.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if (selectedFieldId == R.id.txt_serach_date_from) {
            fromPickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            fromPickerCalendar.set(Calendar.MINUTE, minute);

            if (isBeforeNow(fromPickerCalendar)) {
                // Both branches copy on the same result. Together they accept the pick when no end
                // is set or when it lies strictly before endDateCalendar.
                if (endDateSelected && compareCalendars(fromPickerCalendar, this.endDateCalendar) == -1) {
                    copyDateTime(fromPickerCalendar, startDateCalendar);
                }
                else if (!endDateSelected || compareCalendars(fromPickerCalendar, this.endDateCalendar) == -1) {
                    copyDateTime(fromPickerCalendar, startDateCalendar);
                }
            }
            else {
                if (endDateSelected) {
                    this.startDateCalendar.set(this.endDateCalendar.get(Calendar.YEAR),
                            this.endDateCalendar.get(Calendar.MONTH),
                            this.endDateCalendar.get(Calendar.DAY_OF_MONTH));
                    // Only the year, month and day come from the end date, so the hour and minute
                    // stay those of the previous start value. For example, an end on day 20 gives
                    // a start on day 18.
                    this.startDateCalendar.add(Calendar.DATE, -2);
                }
                else {
                    startDateCalendar = Calendar.getInstance();
                }
            }
            startDateView.setText(displayDateFormat.format(startDateCalendar.getTime()));
            clearStartDateButton.setVisibility(View.VISIBLE);
            startDateSelected = true;
        }
        else if (selectedFieldId == R.id.txt_serach_date_to) {
            toPickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            toPickerCalendar.set(Calendar.MINUTE, minute);

            if (isBeforeNow(toPickerCalendar)) {
                // For the end field, a past time must lie strictly after the start. For example, a
                // start at 10:00 and an end picked at 09:30 on the same day compare as -1 and are
                // rejected. When the start field is empty, any past time is accepted.
                if (startDateView.getText().length() > 0 && compareCalendars(toPickerCalendar, this.startDateCalendar) == 1) {
                    copyDateTime(toPickerCalendar, endDateCalendar);
                }
                else if (startDateView.getText().length() > 0 && compareCalendars(toPickerCalendar, this.startDateCalendar) != 1) {
                    // On rejection the end text is cleared, but endDateCalendar, endDateSelected
                    // and the clear button are left unchanged. The method returns before the
                    // display update below.
                    showEndBeforeStartError();
                    endDateView.setText("");
                    return;
                }
                else {
                    copyDateTime(toPickerCalendar, endDateCalendar);
                }
            }
            else {
                // A future end pick becomes the current time on a first selection, while an end
                // that was already selected keeps its previous value.
                if (!endDateSelected) {
                    endDateCalendar = Calendar.getInstance();
                }
            }

            endDateView.setText(displayDateFormat.format(endDateCalendar.getTime()));
            clearEndDateButton.setVisibility(View.VISIBLE);
            endDateSelected = true;
        }
    }

    private boolean isBeforeNow(Calendar selectedCalendar) {
        Calendar current = Calendar.getInstance();
        if (current.getTimeInMillis() > selectedCalendar.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    private void showEndBeforeStartError() {
        DialogUtil.showOKDialog(getActivity(),
                getString(R.string.app_name),
                getString(R.string.end_date_before_start_date),
                getString(R.string.alert_btn_ok),
                null,
                false);
    }

    /**
     * Copies only the year through the minute; seconds and milliseconds of copyInto stay as they
     * were. As a result, compareCalendars on two calendars showing the same minute may not return
     * 0.
     */
    private void copyDateTime(Calendar source, Calendar copyInto) {
        copyInto.set(source.get(Calendar.YEAR),
                source.get(Calendar.MONTH),
                source.get(Calendar.DAY_OF_MONTH),
                source.get(Calendar.HOUR_OF_DAY),
                source.get(Calendar.MINUTE));
    }

    /**
     * Returns the sign of pickerDate minus model in milliseconds: 1 when later, 0 when equal, -1
     * when earlier.
     */
    private int compareCalendars(Calendar pickerDate, Calendar model) {
        long modelTime = model.getTimeInMillis();
        long pickerTime = pickerDate.getTimeInMillis();

        if (pickerTime > modelTime) {
            return 1;
        }
        else if (pickerTime == modelTime) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Handles only the toolbar clear item. Returning false for any other item lets normal menu
     * processing continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.toolbar_menu_clear) {
            clear();
            handled = true;
        }
        return handled;
    }

    /**
     * Clears the date fields after the base class clears its own inputs. It saves empty text so
     * that onCreateView will not restore a start date.
     */
    @Override
    public void clear() {
        super.clear();
        startDateView.setText("");
        endDateView.setText("");
        clearStartDateButton.setVisibility(View.GONE);
        clearEndDateButton.setVisibility(View.GONE);
        UISharedPreferencesUtil.saveTransactionStartDate("", getActivity());
    }
}
