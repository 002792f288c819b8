/*
 * Stand-in for the Google Maps Android API (a renderer; not rebuilt). The map is a plain view: it
 * keeps the markers and the camera, draws each marker's icon where a flat projection of the camera
 * puts it, and shows a marker's info window from the InfoWindowAdapter above it. It calls the
 * listeners as a map does: a camera move ends in OnCameraChangeListener, a marker tap goes to
 * OnMarkerClickListener (unhandled, it shows the info window), a tap on the info window goes to
 * OnInfoWindowClickListener, and one on the map to OnMapClickListener. No tiles are drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private boolean myLocationEnabled;
	private Marker infoMarker;
	private View infoWindow;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	private final Marker.Owner owner = new Marker.Owner() {
		@Override
		public void remove(Marker marker) {
			hideInfoWindow(marker);
			View markerView = markers.remove(marker);
			if (markerView != null) view.removeView(markerView);
		}

		@Override
		public void showInfoWindow(Marker marker) {
			hideInfoWindow(infoMarker);
			// With no adapter nothing shows; the real map then draws a default window with title
			// and snippet.
			if (infoWindowAdapter == null || !markers.containsKey(marker)) return;
			infoMarker = marker;
			View window = infoWindowAdapter.getInfoWindow(marker);
			// The contents view shows bare; the real map wraps it in its default window frame.
			if (window == null) window = infoWindowAdapter.getInfoContents(marker);
			// the adapter may have hidden the window again
			if (window == null || infoMarker != marker) return;
			infoWindow = window;
			// The window stays a live view whose children take taps; the real map draws it as a
			// still image.
			infoWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoMarker);
				}
			});
			view.addView(infoWindow, wrapContent());
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (marker != null && marker == infoMarker) {
				view.removeView(infoWindow);
				infoMarker = null;
				infoWindow = null;
			}
		}
	};

	GoogleMap(Context context) {
		view = new MapView(context);
		view.setBackgroundColor(0xFFAAD3DF);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the camera target, not the tapped point that the real map
				// passes.
				if (onMapClickListener != null) onMapClickListener.onMapClick(camera.target);
			}
		});
	}

	View getView() {
		return view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options, owner);
		ImageView markerView = new ImageView(view.getContext());
		// With no icon the view stays empty; the real map shows its default marker.
		if (options.getIcon() != null) markerView.setImageResource(options.getIcon().resourceId);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					// The real map would also move the camera onto the marker.
					marker.showInfoWindow();
				}
			}
		});
		markers.put(marker, markerView);
		view.addView(markerView, wrapContent());
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		for (Marker marker : markers.keySet().toArray(new Marker[0])) {
			marker.remove();
		}
	}

	/** Moves the camera at once, then tells the camera listener. */
	public void animateCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, update.zoom);
		view.requestLayout();
		if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		double halfLng = view.width() / 2.0 / pixelsPerDegree();
		double halfLat = view.height() / 2.0 / pixelsPerDegree();
		LatLng target = camera.target;
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(target.latitude - halfLat, target.longitude - halfLng),
				new LatLng(target.latitude + halfLat, target.longitude + halfLng))));
	}

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	/** 256 dp for the whole world at zoom 0, twice as many at each further level. */
	private double pixelsPerDegree() {
		return 256 * Math.pow(2, camera.zoom) / 360 * view.getResources().getDisplayMetrics().density;
	}

	private final class MapView extends FrameLayout {

		MapView(Context context) {
			super(context);
		}

		int width() {
			return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		}

		int height() {
			return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		}

		/** Each marker's icon is centred on its point, and the info window stands above it. */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			for (Map.Entry<Marker, View> entry : markers.entrySet()) {
				View markerView = entry.getValue();
				int[] xy = toScreen(entry.getKey().getPosition());
				int w = markerView.getMeasuredWidth(), h = markerView.getMeasuredHeight();
				// The real map's default anchor is the bottom centre instead.
				markerView.layout(xy[0] - w / 2, xy[1] - h / 2, xy[0] + w - w / 2, xy[1] + h - h / 2);
				if (entry.getKey() == infoMarker) {
					int iw = infoWindow.getMeasuredWidth(), ih = infoWindow.getMeasuredHeight();
					int x = Math.max(0, Math.min(xy[0] - iw / 2, width() - iw));
					int y = Math.max(0, xy[1] - h / 2 - ih);
					infoWindow.layout(x, y, x + iw, y + ih);
				}
			}
		}

		private int[] toScreen(LatLng point) {
			double ppd = pixelsPerDegree();
			// Both degrees share one scale here, unlike the real map's Mercator projection.
			return new int[] { (int) (width() / 2 + (point.longitude - camera.target.longitude) * ppd),
					(int) (height() / 2 - (point.latitude - camera.target.latitude) * ppd) };
		}
	}
}
