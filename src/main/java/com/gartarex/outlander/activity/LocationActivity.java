/*
 * Shows a single place, either the user's current one or the place of a received message, as text
 * and a drawn map, and in picker mode returns it as the screen's result. onCreate picks the mode
 * from the intent or the component name. The read-only path shows the given coordinates once. The
 * picker path shows the session's last fix at once and shows it again when the location callback
 * answers. Every refresh goes through showLocation, which redraws the map bitmap. sendLocation
 * saves that bitmap to a file and finishes with a LocationMessageBean.
 */
package com.gartarex.outlander.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvilix.app.BaseToolbarActivity;
import com.pelvilix.location.MSLocation;
import com.gartarex.outlander.R;
import com.gartarex.outlander.common.ConstDefine;
import com.gartarex.outlander.entity.LocationMessageBean;
import com.gartarex.outlander.location.LocationInfoManager;
import com.gartarex.outlander.session.Session;
import com.gartarex.outlander.utils.LocationMessageUtils;
import com.gartarex.outlander.utils.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The location screen, under two names. As LocationActivity it is the picker of a location
 * message: it shows where the user is (the session's last fix and its description), and "send"
 * saves a map snapshot and returns the place as a LocationMessageBean. As SimpleLocationActivity,
 * or given coordinates, it only shows the place of a received message.
 * <p>
 * There is no map engine here: the map is a plain drawn picture of a grid and a pin at the place.
 */
public class LocationActivity extends BaseToolbarActivity {

    /**
     * Size of the map picture in pixels; as ARGB_8888 (4 bytes a pixel) each picture takes 580 ×
     * 200 × 4 = 464,000 bytes.
     */
    private static final int MAP_WIDTH = 580;
    private static final int MAP_HEIGHT = 200;

    private ImageView mMapView;
    private TextView mNameView;
    private TextView mAddressView;
    private TextView mCoordinateView;
    private TextView mSendView;

    /**
     * True when only a received place is shown: the send button is hidden and the location
     * callback is never started.
     */
    private boolean mReadOnly;
    /**
     * Latitude and longitude of 0 and 0 together mean "no location" to hasLocation, which turns
     * off the pin and the send button.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * mPosition is the name line (business district or address); mAddress is the description line,
     * and null there makes the coordinates show instead.
     */
    private String mPosition;
    private String mAddress;
    /**
     * The picture shown now and the one sendLocation compresses; it is recycled when replaced and
     * in onDestroy.
     */
    private Bitmap mMap;

    /**
     * Held here: LocationInfoManager keeps its callbacks only weakly.
     */
    private final ResultCallback<MSLocation, Exception> mLocationCallback = new ResultCallback<MSLocation, Exception>() {
        @Override
        public void onSuccess(@Nullable MSLocation result) {
            // The fix may arrive after the user has left, so a finishing screen is not redrawn.
            if (!isFinishing()) {
                showSessionLocation();
            }
        }

        @Override
        public void onFailure(@Nullable Exception error) {
            if (!isFinishing()) {
                // Even without a fresh fix, the session may still hold an older one, so the screen
                // is refreshed from it; the toast appears only when that too is 0, 0.
                showSessionLocation();
                if (!hasLocation()) {
                    Toast.makeText(LocationActivity.this, R.string.app_039, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        mMapView = findViewById(R.id.location_map);
        mNameView = findViewById(R.id.location_name);
        mAddressView = findViewById(R.id.location_address);
        mCoordinateView = findViewById(R.id.location_coordinate);
        mSendView = findViewById(R.id.location_send);
        findViewById(R.id.location_back).setOnClickListener(v -> finish());
        mSendView.setOnClickListener(v -> sendLocation());

        Intent intent = getIntent();
        // Any one of three signals makes the screen read-only. For example, an intent carrying
        // only the latitude extra counts even without the flag.
        mReadOnly = intent.getBooleanExtra(ConstDefine.ONLY_READ_LOCATION_MAP, false)
                || intent.hasExtra(ConstDefine.ONLY_READ_LOCATION_LATITUDE)
                || getComponentName().getClassName().endsWith(".SimpleLocationActivity");

        if (mReadOnly) {
            mSendView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.location_title)).setText(R.string.chat_location_view_title);
            // A missing extra gives 0, and with both missing the place counts as unknown: no pin
            // is drawn.
            mLatitude = intent.getDoubleExtra(ConstDefine.ONLY_READ_LOCATION_LATITUDE, 0);
            mLongitude = intent.getDoubleExtra(ConstDefine.ONLY_READ_LOCATION_LONGITUDE, 0);
            mPosition = getString(R.string.chat_location_shared);
            mAddress = null;
            showLocation();
        } else {
            // The last known place is shown before the new request, so the screen is never blank
            // while waiting.
            showSessionLocation();
            LocationInfoManager.getInstance().startLocation(mLocationCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            mMapView.setImageBitmap(null);
            mMap.recycle();
            mMap = null;
        }
    }

    private boolean hasLocation() {
        return mLatitude != 0 || mLongitude != 0;
    }

    /**
     * Takes the place from the session: its coordinates, its description as the address, and the
     * business district of the last fix (when known) as the position's name.
     */
    private void showSessionLocation() {
        Session session = Session.getSession();
        mLatitude = session.getLatitude();
        mLongitude = session.getLongitude();
        // The description is trimmed so that text made only of spaces counts as empty in the
        // fallbacks below.
        mAddress = session.getLocationDescription() == null ? null : session.getLocationDescription().trim();

        String district = null;
        String locationJson = session.getLocationEntityJson();
        if (!TextUtils.isEmpty(locationJson)) {
            // Bad or non-object JSON is ignored; the district then stays null and the name falls
            // back to the address.
            try {
                JSONObject json = JSON.parseObject(locationJson);
                district = json == null ? null : json.getString("businessDistrict");
            } catch (Exception ignored) {
            }
        }
        mPosition = !TextUtils.isEmpty(district) ? district : mAddress;
        showLocation();
    }

    private void showLocation() {
        // Locale.US keeps a dot as the decimal mark on every device, for example "0.125000,
        // 0.500000".
        String coordinate = String.format(Locale.US, "%.6f, %.6f", mLatitude, mLongitude);
        mNameView.setText(!TextUtils.isEmpty(mPosition) ? mPosition : getString(R.string.chat_location_unknown));
        // With no address, the coordinates fill both text lines.
        mAddressView.setText(!TextUtils.isEmpty(mAddress) ? mAddress : coordinate);
        mCoordinateView.setText(coordinate);
        mSendView.setEnabled(hasLocation());

        Bitmap old = mMap;
        // The pin and label appear only with a location and a non-null name; an empty string still
        // draws the pin with a blank label.
        mMap = drawMap(hasLocation() ? mPosition : null);
        mMapView.setImageBitmap(mMap);
        // The old bitmap is recycled only after the view holds the new one.
        if (old != null) {
            old.recycle();
        }
    }

    /**
     * A plain map picture: streets in a grid laid out from the coordinates, a pin in the middle and
     * the place's name along the bottom.
     */
    private Bitmap drawMap(@Nullable String label) {
        Bitmap bitmap = Bitmap.createBitmap(MAP_WIDTH, MAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFEAE6DF);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The grid is shifted by the coordinates so different places look different. Longitude
        // 0.125 gives 12500 % 40 = 20, so vertical lines fall at x = 20, 60, … 540. Offsets are
        // always 0 to 39.
        int step = 40;
        int offsetX = (int) (Math.abs(mLongitude) * 100000 % step);
        int offsetY = (int) (Math.abs(mLatitude) * 100000 % step);
        paint.setColor(0xFFD6D0C4);
        paint.setStrokeWidth(2);
        for (int x = offsetX; x < MAP_WIDTH; x += step) {
            canvas.drawLine(x, 0, x, MAP_HEIGHT, paint);
        }
        for (int y = offsetY; y < MAP_HEIGHT; y += step) {
            canvas.drawLine(0, y, MAP_WIDTH, y, paint);
        }
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(10);
        // Two thicker white lines stand for main roads: the fourth vertical grid line and the
        // second horizontal one.
        canvas.drawLine(offsetX + step * 3, 0, offsetX + step * 3, MAP_HEIGHT, paint);
        canvas.drawLine(0, offsetY + step, MAP_WIDTH, offsetY + step, paint);

        if (label != null) {
            float cx = MAP_WIDTH / 2f;
            // The pin tip sits at (290, 110). The triangle spans y 84 to 110 and the head is a
            // circle of radius 14 centred at y 80, with a white dot in it.
            float tipY = MAP_HEIGHT / 2f + 10;
            paint.setStrokeWidth(0);
            paint.setColor(0xFFE53935);
            Path pin = new Path();
            pin.moveTo(cx - 12, tipY - 26);
            pin.lineTo(cx + 12, tipY - 26);
            pin.lineTo(cx, tipY);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(cx, tipY - 30, 14, paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(cx, tipY - 30, 5, paint);

            paint.setColor(0xCCFFFFFF);
            // A translucent strip covers the bottom 36 pixels (y 164 to 200), and the label's
            // baseline is at y 189.
            canvas.drawRect(0, MAP_HEIGHT - 36, MAP_WIDTH, MAP_HEIGHT, paint);
            paint.setColor(0xFF333333);
            paint.setTextSize(22);
            canvas.drawText(label, 12, MAP_HEIGHT - 11, paint);
        }
        return bitmap;
    }

    /**
     * Saves the map as a JPEG among the location snapshots and returns the place to the chat.
     */
    private void sendLocation() {
        if (!hasLocation() || mMap == null) {
            return;
        }
        // The file name carries the current time in milliseconds, so each send writes a new file.
        File file = new File(Session.getSession().geLocationScreenShotDirectory(),
                "location_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mMap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // When the file can't be written, the screen stays open and no result is set.
            Toast.makeText(this, R.string.chat_location_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        LocationMessageBean bean = new LocationMessageBean();
        bean.setImageUrl(file.getAbsolutePath());
        bean.setLatitude(mLatitude);
        bean.setLongitude(mLongitude);
        // The address falls back to the shown coordinate text, which is never empty, so both
        // address and position always end up non-empty.
        bean.setAddress(!TextUtils.isEmpty(mAddress) ? mAddress : mCoordinateView.getText().toString());
        bean.setPosition(!TextUtils.isEmpty(mPosition) ? mPosition : bean.getAddress());

        Intent data = new Intent();
        data.putExtra(LocationMessageUtils.EXTRA_RESULT_LOCATION, bean);
        // A custom result code, not RESULT_OK, marks the result, so the caller must check for
        // RESULT_CODE_LOCATION.
        setResult(LocationMessageUtils.RESULT_CODE_LOCATION, data);
        finish();
    }
}
