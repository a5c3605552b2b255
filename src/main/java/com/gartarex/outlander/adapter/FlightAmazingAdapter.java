/*
 * Adds a city lookup to the sectioned suggestion adapter for subclasses whose items are
 * SimpleCity. isExist walks every section from getData in order and returns true on the first item
 * whose keyName equals the city. It returns false for empty data or an empty city.
 */
package com.gartarex.outlander.adapter;

import android.util.Pair;

import com.pelvilix.utls.CheckUtils;
import com.pelvilix.widget.suggestion.AmazingAdapter;
import com.pelvilix.widget.suggestion.SimpleCity;

import java.util.List;

public abstract class FlightAmazingAdapter<T> extends AmazingAdapter<T> {

    @Override
    public boolean isExist(String city) {
        if (CheckUtils.isEmpty(getData())) {
            return false;
        }
        if (CheckUtils.isEmpty(city)) {
            return false;
        }
        for (Pair<String, List<T>> pair : getData()) {
            if (CheckUtils.isEmpty(pair.second)) {
                continue;
            }
            for (T t : pair.second) {
                if (t instanceof SimpleCity) {
                    final SimpleCity sc = (SimpleCity) t;
                    if (city.equals(sc.keyName())) {
                        return true;
                    }
                } else {
                    // The first item that is not a SimpleCity ends the search with false, even if
                    // later items would match.
                    return false;
                }
            }
        }
        return false;
    }
}
