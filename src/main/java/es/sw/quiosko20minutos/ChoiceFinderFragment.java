/*
 * Lets the user pick a publication and a date on four wheels, then opens a FinderFragment search
 * for that publication and day. Month and day wheels are 0-based, and the year wheel index is an
 * offset from FUNDATION_YEAR. Changing the month or year rebuilds the day wheel so it has the
 * right number of days. Wheel positions are saved as indexes in onSaveInstanceState, read back in
 * onCreate and applied in onCreateView. A search is blocked when there is no network or when the
 * chosen date is after today.
 */
package es.sw.quiosko20minutos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.PublicationName;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.Util;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.joda.time.LocalDate;

public class ChoiceFinderFragment extends BaseFragment implements
		OnClickListener {
	private int wheelTextColor = Color.BLACK;
	private static final String TAG = ChoiceFinderFragment.class
			.getSimpleName();
	/**
	 * Saved wheel indexes, not calendar values. They are set in onCreate only when the fragment is
	 * restored, and used in onCreateView.
	 */
	private int savedPublicationPosition;
	private int savedDayPosition;
	private int savedMonthPosition;
	private int savedYearPosition;

	private Button searchBTN;
	private PublicationArrayAdapter mPublicationAdapter;

	private List<PublicationName> mPublicationNameList;
	private WheelView publicationWheel, month, year, day;
	/**
	 * Marker meaning "take today's value" for any argument of uiInitCalendar.
	 */
	private int FIND_IN_CALENDAR = -1;
	/**
	 * Year wheel index 0 stands for this year.
	 */
	private static final int FUNDATION_YEAR = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendTagManagerFragment("Buscador",Consts.Buscador);
		// The keys read here must match those written in onSaveInstanceState.
		if (isRestored()) {
			// Restore last state for checked position.
			savedPublicationPosition = fetchInt("publication");
			savedDayPosition = fetchInt("day");
			savedMonthPosition = fetchInt("month");
			savedYearPosition = fetchInt("year");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate layout for this fragment
		View view = inflater.inflate(R.layout.fragment_choice_finder,
				container, false);
		uiHideBack();

		bindView(view);
		// A restored fragment reuses the saved indexes; a new one starts on today's date and the
		// first publication.
		if (isRestored()) {
			uiInitPublication(savedPublicationPosition);
			uiInitCalendar(savedDayPosition, savedMonthPosition, savedYearPosition);
		} else {
			uiInitCalendar(FIND_IN_CALENDAR, FIND_IN_CALENDAR, FIND_IN_CALENDAR);
			uiInitPublication(0);
		}
		setupListener();
		return view;
	}

	private void setupListener() {
		searchBTN.setOnClickListener(this);

	}

	/**
	 * Bind views
	 * 
	 * @param view
	 */
	private void bindView(View view) {
		month = (WheelView) view.findViewById(R.id.month);
		year = (WheelView) view.findViewById(R.id.year);
		day = (WheelView) view.findViewById(R.id.day);
		publicationWheel = (WheelView) view.findViewById(R.id.publication);
		searchBTN = (Button) view.findViewById(R.id.btn);

	}

	private void uiInitPublication(int currentPublication) {
		mPublicationNameList = PublicationName.findAll(getActivity(),
				PublicationName.class);
		// Names are copied in list order, so a publication wheel index is also an index into
		// mPublicationNameList, which onClick relies on.
		String[] publications = new String[mPublicationNameList.size()];
		for (int i = 0; i < mPublicationNameList.size(); i++) {
			publications[i] = mPublicationNameList.get(i).getName();

		}
		mPublicationAdapter = new PublicationArrayAdapter(getActivity(),
				publications, currentPublication);
		mPublicationAdapter.setTextColor(wheelTextColor);

		publicationWheel.setViewAdapter(mPublicationAdapter);
		publicationWheel.setCurrentItem(currentPublication);

	}

	private void uiInitCalendar(int currentDay, int currentMonth, int currentYear) {

		// initialize time_wheels
		Calendar calendar = Calendar.getInstance();
		// One listener is shared by the month and year wheels; a change on either rebuilds the day
		// wheel.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}

		};
		if (currentMonth == FIND_IN_CALENDAR) {
			// Calendar.MONTH is 0-based like the wheel, so March is 2 and needs no shift.
			currentMonth = calendar.get(Calendar.MONTH);
		}
		String[] months_number = getResources().getStringArray(
				R.array.array_months);
		DateArrayAdapter monthAdapter = new DateArrayAdapter(getActivity(),
				months_number, currentMonth);
		monthAdapter.setTextColor(wheelTextColor);
		month.setViewAdapter(monthAdapter);
		month.addChangingListener(listener);
		month.setCurrentItem(currentMonth);

		if (currentYear == FIND_IN_CALENDAR) {
			// Converted to a wheel index, for example 2024 becomes 24.
			currentYear = calendar.get(Calendar.YEAR) - FUNDATION_YEAR;
		}

		// The wheel runs from 2000 through the current year, for example 25 items in 2024.
		DateNumericAdapter yearAdapter = new DateNumericAdapter(getActivity(),
				FUNDATION_YEAR,
				calendar.get(Calendar.YEAR), currentYear);
		yearAdapter.setTextColor(wheelTextColor);
		year.setViewAdapter(yearAdapter);
		year.addChangingListener(listener);
		year.setCurrentItem(currentYear);

		if (currentDay == FIND_IN_CALENDAR) {
			// Converted to a 0-based index, for example the 15th becomes 14.
			currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		}
		// Day 1 before year and month, so a 31st today does not roll a shorter month into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// set current time; the year wheel index is an offset from FUNDATION_YEAR
		calendar.set(Calendar.YEAR,
				FUNDATION_YEAR + year.getCurrentItem());

		Log.e(getSimpleName(), "year: " + calendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Days in the chosen month, for example 29 for February 2024.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The last argument is the index to highlight; setCurrentItem below sets the selection.
		DateNumericAdapter dayAdapter = new DateNumericAdapter(getActivity(), 1,
				maxDays, currentDay);
		dayAdapter.setTextColor(wheelTextColor);
		day.setViewAdapter(dayAdapter);
		day.setCurrentItem(currentDay);

	}

	/**
	 * Rebuilds the day wheel for the selected year and month, keeping the chosen day when it still
	 * exists.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// Today's day is used only as the row to highlight.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 before year and month, so a 31st today does not roll a shorter month into the next.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR,
				FUNDATION_YEAR + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateNumericAdapter dayAdapter = new DateNumericAdapter(getActivity(), 1,
				maxDays, today - 1);
		dayAdapter.setTextColor(wheelTextColor);
		day.setViewAdapter(dayAdapter);
		// Clamps the old selection to the new month. If day 31 (index 30) was chosen and February
		// 2023 is picked, min(28, 31) gives 28, so index 27 is selected.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	@Override
	public void onClick(View view) {

		// The network is checked first, so no date check is made while offline.
		if (!Util.hasConnAvaliable(getActivity())) {
			MessageDialogFragment.newInstance(getString(R.string.text_popup_title),
					getString(R.string.text_no_net), getString(R.string.text_accept)).show(getChildFragmentManager(),
					MessageDialogFragment.TAG);

			return;
		}

		String fromWhen, untilWhen;

		LocalDate today = new LocalDate();
		LocalDate pickerDate = new LocalDate();

		// Build server request time from the wheels - add 1 to day and month,
		// since wheel indexes are 0-based
		int selectedDay = day.getCurrentItem() + 1;
		Log.d(TAG, "day" + selectedDay);
		// Padded to two digits, for example 5 becomes "05".
		String dayStr = String.format("%02d", selectedDay);
		int selectedMonth = month.getCurrentItem() + 1;
		String monthStr = String.format("%02d", selectedMonth);

		// 2000 plus the year index, for example index 24 gives 2024.
		int yearFinal = FUNDATION_YEAR + year.getCurrentItem();

		// The same date is written in two formats, for example 05.03.2024 for fromWhen and
		// 2024-03-05 for untilWhen.
		fromWhen = dayStr + "." + monthStr + "." + yearFinal;
		untilWhen = yearFinal +"-" + String.format("%02d", selectedMonth) + "-" + String.format("%02d", selectedDay);

		String publicationCode = mPublicationNameList.get(
				publicationWheel.getCurrentItem()).getCode();
		String publicationName = mPublicationNameList.get(
				publicationWheel.getCurrentItem()).getName();

		// The day is set last. withYear and withMonthOfYear clamp the current day to the new
		// month, while withDayOfMonth throws if the day does not exist in that month. The day
		// wheel keeps selectedDay within range.
		pickerDate = pickerDate.withYear(yearFinal);
		pickerDate = pickerDate.withMonthOfYear(selectedMonth);
		pickerDate = pickerDate.withDayOfMonth(selectedDay);

		// pickerDate starts as today with year, month and day replaced. isAfter is strict, so
		// today itself is accepted.
		if (pickerDate.isAfter(today)) {
			String title = getString(R.string.text_popup_title);
			String msg = getString(R.string.text_search_date_isnt_valid);
			String btn = getString(R.string.text_popup_remove_ok);
			uiShowPopupWithMessage(title, msg, btn);
			return;
		} else {

			addFragment(Consts.TAB_FINDER_LIST,
					FinderFragment.newInstance(publicationName,
							publicationCode, fromWhen, untilWhen), true, true);
		}

	}

	@Override
	public String getSimpleName() {
		return ChoiceFinderFragment.class.getSimpleName();
	}

	/**
	 * Adapter for time_wheels containing months
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;

			// Tablets get 22 and other devices 16. The same rule is repeated in the other two
			// adapters.
			if (Util.isTablet(getActivity())) {
				setTextSize(22);
			} else
				setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(wheelTextColor);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before the view is built, so configureTextView can compare the row
			// being drawn with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for time_wheels containing days
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;

			// Same sizing and highlight scheme as DateArrayAdapter, for the numeric day and year
			// wheels.
			if (Util.isTablet(getActivity())) {
				setTextSize(22);
			} else
				setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(wheelTextColor);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	/**
	 * Adapter for time_wheels containing publications
	 */
	private class PublicationArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public PublicationArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;

			// Same scheme again, for the publication names wheel.
			if (Util.isTablet(getActivity())) {
				setTextSize(22);
			} else
				setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(wheelTextColor);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onSaveInstanceState() {
		// Stores wheel indexes under the keys that onCreate reads back with fetchInt.
		Bundle bundle = new Bundle();
		bundle.putInt("day", day.getCurrentItem());
		bundle.putInt("month", month.getCurrentItem());
		bundle.putInt("year", year.getCurrentItem());
		bundle.putInt("publication", publicationWheel.getCurrentItem());
		saveInstanceState(getSimpleName(), bundle);

	}
}
