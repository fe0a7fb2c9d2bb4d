package com.velvanex.triplens.activity;

/** Keys to be used while saving instance states */
enum SavedStateKey
{
    LOADED_TRIP,
    LOADED_TRIP_STATUS_RECEIVED,
    LOAD_TRIP_COMMAND_ISSUED,
    CHECKED_ITEM_POSITION,
    SHOW_NO_TRIP_EXIST_DIALOG,
    SEARCH_STRING,
    LAST_SEARCH_STRING;
}
