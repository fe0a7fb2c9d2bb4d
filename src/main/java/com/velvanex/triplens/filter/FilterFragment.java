/*
 * Shows two auto-complete station fields and an action mode for choosing a From and To station to
 * filter trains. newInstance stores the current filter. onCreateView wires the adapters, watchers
 * and clear buttons, starts the action mode and fills both fields from that filter.
 * onActivityCreated shows the keyboard only when no filter was given. The selected Place fields
 * are shared state: click listeners set them, and text watchers and clear buttons null them.
 * FilterActionCallback and TrainLoaderCallbacks read them to validate and build the result, which
 * goes to a FilterListener taken from the activity.
 */
package com.velvanex.triplens.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.velvanex.triplens.R;
import com.velvanex.triplens.transfer.Itinerary;
import com.velvanex.triplens.transfer.Place;
import com.velvanex.triplens.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * This handles displaying the UI to select stations for filtering routes
 */
public class FilterFragment extends SherlockFragment{

	public static final String TAG = FilterFragment.class.getSimpleName();
	
	/**
	 * Argument key for the Itinerary given to newInstance; a null value means no filter yet, which
	 * both isFilterPreset and onActivityCreated test.
	 */
	private static final String KEY_FILTER = "KEY_FILTER";
	ActionMode actionMode;
	/**
	 * Scaled in onCreateView and shown by both text watchers while a field's text differs from its
	 * selected station.
	 */
	Drawable alertIcon;
	
	AutoCompleteTextView fromStationView;
	AutoCompleteTextView toStationView;
	/**
	 * Stays null when the activity does not implement FilterListener; every caller checks for null
	 * before using it.
	 */
	FilterListener listener;
	
	private ActionMode.Callback actionModeCallback = new FilterActionCallback(this); 
	LoaderManager.LoaderCallbacks loaderCallbacks = new TrainLoaderCallbacks(this);

	/**
	 * Null until a suggestion is picked, after a clear or blank text, and filled from the passed
	 * filter in onCreateView.
	 */
	Place fromStation;
	Place toStation;
	
	
	/**
	 * A null filter opens empty fields and shows the keyboard; a non-null one fills both fields
	 * from its origin and destination.
	 */
	public static final FilterFragment newInstance(Itinerary currentFilter) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_FILTER, currentFilter);
		FilterFragment instance = new FilterFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A listener that is already set is kept; only otherwise is the activity used, and only if
		// it implements FilterListener.
		if (this.listener == null && getActivity() instanceof FilterListener) {
			listener = (FilterListener)getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Resources res = getResources();
        Bitmap b = ((BitmapDrawable)res.getDrawable(R.drawable.ic_action_alert)).getBitmap();
        // Converts 24dp to pixels, rounded: density 1.5 gives 24*1.5+0.5 = 36.5, so 36 px; density
        // 2.0 gives 48 px.
        int size = (int) (24 * getActivity().getResources().getDisplayMetrics().density + 0.5);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, true);
        alertIcon = new BitmapDrawable(res, bitmapResized);
        
		final View view = inflater.inflate(R.layout.fragment_filter_trains, null);

		// From station
		fromStationView = (AutoCompleteTextView)view.findViewById(R.id.actv_station_from);
		// With a threshold of 1, the first typed character already queries suggestions.
		fromStationView.setThreshold(1);
		StationAdapter adapterFrom = new StationAdapter(getActivity());
		fromStationView.setAdapter(adapterFrom);
		// Picking a From suggestion stores it as fromStation and moves focus to the To field.
		fromStationView.setOnItemClickListener(new FromStationClickListener(this, adapterFrom));
		fromStationView.addTextChangedListener(new FromTextWatcher(this));

		// To station
		toStationView = (AutoCompleteTextView)view.findViewById(R.id.actv_station_to);
		toStationView.setThreshold(1);
		StationAdapter adapterTo = new StationAdapter(getActivity());
		toStationView.setAdapter(adapterTo);
		toStationView.setOnItemClickListener(new ToStationClickListener(this, adapterTo));
		toStationView.addTextChangedListener(new ToTextWatcher(this));
		
		view.findViewById(R.id.ib_clear_station_from).setOnClickListener(new FromClearClickListener(this));
		view.findViewById(R.id.ib_clear_station_to).setOnClickListener(new ToClearClickListener(this));
		
		// The action mode is started every time the view is created; its Done button and close are
		// handled by FilterActionCallback.
		actionMode = getSherlockActivity().startActionMode(actionModeCallback);
		actionMode.setTitle("Filter Trains");
		Itinerary currentFilter = (Itinerary) getArguments().getSerializable(KEY_FILTER);
		// Each station is assigned before its text is set, so the text watcher compares the filled
		// label with the new station and shows no alert.
		if (currentFilter != null){
			fromStation = currentFilter.origin;
			fromStationView.setText(getStationLabel(fromStation));
			
			toStation = currentFilter.destination;
			toStationView.setText(getStationLabel(toStation));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a new filter, with no stations yet, focuses From and opens the keyboard.
		if (getArguments().getSerializable(KEY_FILTER) == null){
			fromStationView.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity( ).getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(fromStationView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}



	/**
	 * Checks whether the given {@link Place} is same as the entered text
	 */
	static boolean isEnteredTextValid(Place place, String str){
		// Only the typed text is space-normalised (trimmed, inner runs of spaces collapsed), so
		// "Foo  Bar (FB) " matches "Foo Bar (FB)"; case must match exactly, and place must not be
		// null.
		String expected = getStationLabel(place);
		return expected.equals(StringUtils.normalizeSpace(str));
	}

	final boolean isFilterPreset() {
		// True only when a filter was passed in and both selections are now null, for example
		// after both fields were cleared; FilterActionCallback then skips validation and
		// dismisses.
		return fromStation == null && toStation == null && getArguments().getSerializable(KEY_FILTER) != null;
	}

	private static String getStationLabel(final Place station) {
		return formatStationLabel(station.name, station.code);
	}

	static String formatStationLabel(String name, String code){
		// StationAdapter's rows, convertToString and isEnteredTextValid all use this format, and
		// the SEARCHFIELD expression in StationAdapter's SQL repeats it, so the two must change
		// together.
		return name + " (" + code + ")";
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard for both fields before their views are released.
		AppUtils.hideKeyboard(getActivity(), fromStationView);
		AppUtils.hideKeyboard(getActivity(), toStationView);
		super.onDestroyView();
	}

}
