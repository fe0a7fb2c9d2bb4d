package com.velvanex.triplens.transfer;

import com.velvanex.model.Stop;

public final class Place extends Stop {
    public String code;
    public String name;
    public String state;

    /**
     * The id and coordinates go to Stop, and only code, name and state are kept here.
     */
    public Place(int id, String code, String name, String state, double latitude, double longitude) {
        super(id, latitude, longitude);
        this.code = code;
        this.name = name;
        this.state = state;
    }

    @Override
    public final String toString() {
        StringBuilder title = new StringBuilder();
        title.append(name).append(" (").append(code).append(")");
        return title.toString();
    }
}
