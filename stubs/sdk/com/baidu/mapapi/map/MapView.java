// Stand-in for the Baidu map SDK (a renderer): a plain view that draws the "my location" point of its map, no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view holding one {@link BaiduMap}. It draws no map tiles: a plain background and, while the
 * "my location" layer is on and a position is set, one dot placed relative to the map's centre
 * at the map's zoom level (Web Mercator, 256 px world at zoom 0).
 */
public class MapView extends View {

    private static final int BACKGROUND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);
    private static final int POINT_COLOR = Color.rgb(0x2F, 0x80, 0xED);
    private static final float POINT_RADIUS_DP = 6f;

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDestroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** Ends the view's life: it draws nothing more. */
    public void onDestroy() {
        mDestroyed = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDestroyed) {
            return;
        }
        canvas.drawColor(BACKGROUND_COLOR);
        MyLocationData data = mMap.getLocationData();
        if (!mMap.isMyLocationEnabled() || data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        MapStatus status = mMap.getMapStatus();
        if (status.target != null) {
            double worldPx = 256.0 * Math.pow(2, status.zoom) * density;
            x += (float) ((data.longitude - status.target.longitude) / 360.0 * worldPx);
            y -= (float) ((mercatorY(data.latitude) - mercatorY(status.target.latitude))
                    / (2 * Math.PI) * worldPx);
        }
        mPaint.setColor(POINT_COLOR);
        canvas.drawCircle(x, y, POINT_RADIUS_DP * density, mPaint);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
