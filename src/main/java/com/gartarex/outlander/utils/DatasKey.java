/*
 * Defines two string key constants, searchInfo and locationInfo.
 */
package com.gartarex.outlander.utils;

public class DatasKey {
    public static final String SEARCH_INFO="searchInfo";
    public static final String LOCATION_INFO="locationInfo";
}
