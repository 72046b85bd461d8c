package com.valravel.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.valravel.ui.PhotoDetailsActivity;

/**
 * An image page of a ViewPager that is zoomed by pinching or a double tap and panned while zoomed.
 * Until then the picture is fitted into the view. Zooming in calls onZoom(); a zoomed picture
 * dragged well past its left or right edge turns the pager to the next page on that side, after
 * onPageBorderReached() has named the edge. Works with ScaleType.MATRIX; a single tap reaches the
 * click listener.
 */
public class TouchImageView extends ImageView {
	public static final int BORDER_LEFT = 11;
	public static final int BORDER_RIGHT = 10;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private Matrix matrix = new Matrix();
	/**
	 * Scale relative to the fitted picture; 1 is not zoomed.
	 */
	private float zoom = 1f;
	private float downX;
	private float downLeft;
	private boolean pinched;
	private PhotoDetailsActivity.TouchViewListener listener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f) {
					fit();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoom <= 1f || scaleDetector.isInProgress()) {
					return false;
				}
				matrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	public void setTouchImageViewListener(PhotoDetailsActivity.TouchViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		// The picture may have come while another scale type was shown.
		refit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zoomed picture stays zoomed when the view is resized, as when zooming hides the action bar.
		refit();
	}

	/**
	 * Fits the picture anew, or keeps a zoomed one zoomed and over the view.
	 */
	private void refit() {
		if (zoom > 1f && getDrawable() != null) {
			applyMatrix();
		} else {
			fit();
		}
	}

	/**
	 * Scales the picture to fit the view and centres it.
	 */
	private void fit() {
		Drawable drawable = getDrawable();
		if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		zoom = 1f;
		applyMatrix();
	}

	/**
	 * Zooms about the given point, kept between the fitted size and MAX_ZOOM times it.
	 */
	private void zoomBy(float factor, float x, float y) {
		float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		matrix.postScale(newZoom / zoom, newZoom / zoom, x, y);
		boolean zoomedIn = zoom == 1f && newZoom > 1f;
		zoom = newZoom;
		applyMatrix();
		if (zoomedIn && listener != null) {
			listener.onZoom();
		}
	}

	/**
	 * Keeps the picture over the view: a side smaller than the view is centred, a larger one
	 * leaves no gap at its edges.
	 */
	private void applyMatrix() {
		RectF rect = getImageRect();
		matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
				correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float correction(float start, float end, float size) {
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Whether the zoomed picture reaches past the view on that side, so that a drag that way pans it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (zoom <= 1f || getDrawable() == null) {
			return false;
		}
		RectF rect = getImageRect();
		return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downLeft = getImageRect().left;
			pinched = false;
			if (zoom > 1f) {
				// A zoomed picture keeps the whole drag: it pans, and past its edge turns the page itself.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch stays with this view even when it starts sideways.
			pinched = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (zoom > 1f && !pinched) {
				// The part of the drag that the picture did not follow, held at its edge.
				turnPage(event.getX() - downX - (getImageRect().left - downLeft));
			}
			break;
		}
		return true;
	}

	/**
	 * A zoomed picture dragged past its edge by more than a quarter of the view towards a page that
	 * exists: onPageBorderReached() names the edge and the pager turns to that page.
	 */
	private void turnPage(float pastEdge) {
		int step = pastEdge < -getWidth() / 4f ? 1 : pastEdge > getWidth() / 4f ? -1 : 0;
		if (step == 0 || !(getParent() instanceof ViewPager)) {
			return;
		}
		ViewPager pager = (ViewPager) getParent();
		int page = pager.getCurrentItem() + step;
		if (page < 0 || page >= pager.getAdapter().getCount()) {
			return;
		}
		if (listener != null) {
			listener.onPageBorderReached(step > 0 ? BORDER_RIGHT : BORDER_LEFT);
		}
		pager.setCurrentItem(page, true);
	}
}
