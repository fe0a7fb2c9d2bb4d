/*
 * Builds a route from the given items on a background thread via RouteBuilder.buildRoute. With
 * stable set, the route is built a second time from its own output and is returned only if both
 * builds are equal; otherwise null is returned.
 */
package com.velvanex.triplens.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velvanex.route.builder.RouteBuilder;

import java.util.List;

public final class ItemListLoader extends AsyncTaskLoader {
    private List items;
    private boolean stable;

    @Override
    public final Object loadInBackground() {
        List route = RouteBuilder.buildRoute(items);
        // when stability is required, a route that changes on a second pass is rejected
        return (!stable || route.equals(RouteBuilder.buildRoute(route))) ? route : null;
    }

    public ItemListLoader(Context context, List items, boolean stable) {
        this(context, items);
        this.stable = stable;
    }

    public ItemListLoader(Context context, List items) {
        super(context);
        this.items = items;
    }
}
