/*
 * Reports the result of a find request: what is FIND_SUCCEED or FIND_ERROR, and obj carries an int
 * payload.
 */
package com.gartarex.outlander.event;

import com.pelvilix.app.EventBusEvent;

public class FindDarlingEvent extends EventBusEvent {

    public static final int FIND_SUCCEED = 1;
    public static final int FIND_ERROR = 2;

    public FindDarlingEvent(int what, int obj) {
        super(what, obj);
    }
}
