/*
 * Stand-in for AMap search SDK's GeocodeResult (the served SDK's cloud can't be reached from
 * here). The app only names it in OnGeocodeSearchListener: forward geocoding is never asked for.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
