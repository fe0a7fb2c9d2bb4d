package com.velvanex.triplens.adapter;

import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * A helper class used to minimize findViewById() calls during list view scroll.
 */
final class ViewHolder {
    /** The remaining distance. **/
    TextSwitcher remainingDistance;
    /** The state indicator. **/
    ImageView stateIndicator;
    /** The station state. **/
    TextView stationState;
    /** The crossing time. **/
    TextView crossingTime;
    /** The station name. **/
    TextView stationName;
    /** The station code. **/
    TextView stationCode;
    /** The interpunct . **/
    TextView interpunct;
    /** The state. **/
    TextView state;
    /** The stop number. **/
    TextView stopNumber;

}
