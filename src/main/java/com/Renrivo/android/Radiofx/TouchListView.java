/*
 * A ListView that lets the user drag a row by its grab area to a new position, or remove it by
 * flinging or sliding it to the right. A touch-down on a row in onInterceptTouchEvent copies the
 * row into a bitmap and shows it in a floating window above the list. onTouchEvent then passes
 * each event to onActionUp, which moves that window, works out the target position, resizes rows
 * to open a gap and scrolls near the edges. On release the floating window is removed, the
 * listener gets remove or drop, and row heights are reset. Nothing is dragged until
 * setDragNDropListener gives a listener, and the styled attributes read in the constructor supply
 * row heights, grabber id, remove mode and the children to hide.
 */
package com.Renrivo.android.Radiofx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * TouchListView
 * 
 * ListView with drag and drop support.
 * Has manually to be activated by calling setDragNDropListener.
 * Further more "remove"-requests can be done either by "flinging"
 * or "sliding" the items to the right.
 *
 */

public class TouchListView extends ListView {
	
	private final static String TAG = "--- TouchListView ---";
	
	//- constants --
	
	public static final int m_nFLING = 0;
	public static final int m_nSLIDE = 1;
	
	//- callback interface to signal a need to activity --
	
	public interface DragNDropListener {
		
		public void setOnePixVisible();
		
		public void setOnePixGone();
		
		public void remove(int _nPos, ViewGroup _vgItem);
		
		public void drop(int _nFromPos, int _nToPos, ViewGroup _vgItem);
		
		public void drag(int _nFromPos, int _nToPos, ViewGroup _vgItem);
		
	}
	
	/**
	 * Stays -1 when the attribute is absent; -1 matches neither mode, so only plain drag and drop
	 * is active.
	 */
	private int m_eRemoveMode = -1;
	
	private WindowManager m_WindowManager;
	
	private WindowManager.LayoutParams m_WindowParams;
	
	private int m_nDragPos;	  // which item is being dragged
	
	private int m_nFirstDragPos; // where was the dragged item originally
	
	private int m_nDragPoint;	// at what offset inside the item did the user grab it
	
	/**
	 * Added to view-relative y values to place the floating window, which is positioned in screen
	 * coordinates.
	 */
	private int m_nCoordOffset;  // the difference between screen coordinates and coordinates in this view
	
	private ImageView m_ivDragView;
	
	private GestureDetector m_GestureDetector;
	
	private final int m_nTouchSlop;
	
	/**
	 * Scroll zones: a finger above m_nUpperBound or below m_nLowerBound scrolls the list while
	 * dragging.
	 */
	private int m_nUpperBound;
	
	private int m_nLowerBound;
	
	private int m_nHeight;
	
	private Rect m_rTempRect = new Rect();
	
	private Bitmap m_bmDragBitmap;
	
	/**
	 * Normal height is restored to every row after a drag; expanded height is given to the row
	 * that opens the gap.
	 */
	private int m_nItemHeightNormal = -1;
	
	private int m_nItemHeightExpanded = -1;
	
	private int m_nGrabberId = -1;
	
	private int m_nDragndropBackgroundColor = 0;
	
	/**
	 * Row under the last accepted touch-down; passed to every listener callback and the parent of
	 * the children that get hidden.
	 */
	private ViewGroup m_vgItem = null;

	/**
	 * Child indices as strings, parsed to int only when they are hidden.
	 */
	private String[] m_strChildItemsToSetVisibilityGone = null;
	
	private DragNDropListener m_DragNDropListener;
	
	public TouchListView(Context _context, AttributeSet _attributeSet) {
		this(_context, _attributeSet, 0);
	}
	
	public TouchListView(Context _context, AttributeSet _attributeSet, int _nDefStyle) {
		super(_context, _attributeSet, _nDefStyle);
		
		// Used only to widen the initial scroll bounds around the touch-down point.
		m_nTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
		
        if (_attributeSet != null) {
        	
            // Indices 0 to 5 below are positions in the TouchListView styleable array and must
            // follow its attribute order.
            TypedArray taStyledAttribs = getContext().obtainStyledAttributes(_attributeSet, R.styleable.TouchListView, 0, 0);
            
            m_nItemHeightNormal = taStyledAttribs.getDimensionPixelSize(0, 0);
            
            // Defaults to the normal height, so without this attribute no visible gap opens.
            m_nItemHeightExpanded = taStyledAttribs.getDimensionPixelSize(1, m_nItemHeightNormal);
            
            m_nGrabberId = taStyledAttribs.getResourceId(2, -1);
            
            m_nDragndropBackgroundColor = taStyledAttribs.getColor(3, 0);
            
            m_eRemoveMode = taStyledAttribs.getInt(4, -1);
            
            String strItems = taStyledAttribs.getString(5);
            if (strItems != null && strItems.length() > 0) {
            	// For example "1,3" gives {"1","3"}; bad entries are skipped later, not here.
            	m_strChildItemsToSetVisibilityGone = strItems.split(",");
            }
            
            taStyledAttribs.recycle();
            
        }
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent _motionEvent) {
		
		// handle gesture detection if FLING enabled
		if (m_DragNDropListener != null && m_GestureDetector == null) {
			if (m_eRemoveMode == m_nFLING) {
				m_GestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
					
					@Override
					public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _flVelocityX, float _flVelocityY) {
						// Wurde gerade ein Drag-Drop-Item bereitgestellt?
						if (m_ivDragView == null) {
							return false;
						}
						// X-Geschwindigkeit ist über 1000 px/sec?  
						if (_flVelocityX > 1000) { 
							Rect r = m_rTempRect; 
							// Hat der Benutzer das Item im rechten Drittel losgelassen?
							m_ivDragView.getDrawingRect(r);
							// r.right is the floating image's width, e.g. 900 px means the fling
							// must end past x 600. stopDragging runs first so the window is gone
							// before the listener changes the data.
							if (_e2.getX() > r.right * 2 / 3) {
								stopDragging();
								// Activity bezüglich der Löschung informieren
								m_DragNDropListener.remove(m_nFirstDragPos, m_vgItem);
								m_DragNDropListener.setOnePixVisible();
								unExpandViews(true);
							}
						}
						// Returns true for any fling while a drag view exists, even one too slow
						// or too far left to remove.
						return true;
					}
				});
			} // if (m_eRemoveMode...
		} // if (dDragNDropListener
		
		// handle down action if DRAG_N_DROP enabled
		if (m_DragNDropListener != null) {
			switch (_motionEvent.getAction()) { 
			case MotionEvent.ACTION_DOWN: 
				int x = (int) _motionEvent.getX();
				int y = (int) _motionEvent.getY();
				// Adapter position; subtracting the first visible position turns it into a child
				// index.
				int nItemNum = pointToPosition(x, y);
				if (nItemNum != AdapterView.INVALID_POSITION) { 
					m_vgItem = (ViewGroup)getChildAt(nItemNum - getFirstVisiblePosition());
					m_nDragPoint = y - m_vgItem.getTop();
					m_nCoordOffset = ((int) _motionEvent.getRawY()) - y; 
					View vDragger = m_vgItem.findViewById(m_nGrabberId);
					Rect r = m_rTempRect;
					r.left = vDragger.getLeft();
					r.right = vDragger.getRight();
					r.top = vDragger.getTop();
					r.bottom = vDragger.getBottom();
					// A drag starts only when x is left of twice the grabber's right edge; with
					// the grabber's right edge at 60 px, x from 0 to 119 qualifies.
					if (x < r.right * 2) { 
						// Children are hidden before the drawing cache is read, so the floating
						// image leaves them out.
						setChildItemsToVisibilityGone();
						m_vgItem.setDrawingCacheEnabled(true);
						// Create a copy of the drawing cache
						Bitmap bmDraggingBitmap = Bitmap.createBitmap(m_vgItem.getDrawingCache()); 
						startDragging(bmDraggingBitmap, y);
						m_nDragPos = nItemNum;
						m_nFirstDragPos = m_nDragPos;
						m_nHeight = getHeight(); 
						int nTouchSlop = m_nTouchSlop;
						// Example: height 900, y 100, slop 16 gives upper = min(84, 300) = 84 and
						// lower = max(116, 600) = 600, so a drag starting near the top does not
						// scroll at once.
						m_nUpperBound = Math.min(y - nTouchSlop, m_nHeight / 3); 
						m_nLowerBound = Math.max(y + nTouchSlop, m_nHeight * 2 / 3); 
						// Returns without calling super, so the ListView's own intercept handling
						// never sees this down event.
						return false; 
					} // if (x < r.right * 2
					// A touch outside the grab area leaves no drag view, so onTouchEvent falls
					// back to normal list handling.
					m_ivDragView = null; 
				} // if (nItemNum != INVALID_POSITION)
				break; 
			} // switch (_motionEvent.getAction())
		} // if (m_DragNDropListener != null)
		
		// Let the ancestor ListView handle all available actions
		// by calling its methods
		return super.onInterceptTouchEvent(_motionEvent);
	}
	
	/**
	 * Returns the adapter position of the visible child whose hit rectangle holds the point,
	 * searching from the last child down; INVALID_POSITION if none does.
	 */
	private int myPointToPosition(int _nX, int _nY) { 
		Rect rFrame = m_rTempRect; 
		int i = getChildCount();
		while (i-- > 0) { 
			View ivChild = getChildAt(i);
			ivChild.getHitRect(rFrame);
			if (rFrame.contains(_nX, _nY)) {
				return getFirstVisiblePosition() + i; 
			}
		}
		return AdapterView.INVALID_POSITION; 
	}
	
	/**
	 * Maps finger y to a target position, using the grabbed row's top minus 32 px. Example: y 500,
	 * grip 20 gives 448; if that lands on position 3 while the original was 5, the result is 4. A
	 * point above the list gives 0; a point below all rows stays INVALID_POSITION.
	 */
	private int getItemForPosition(int _nY) { 
		int nAdjusted_Y = _nY - m_nDragPoint - 32; 
		int nRet = myPointToPosition(0, nAdjusted_Y);
		if (nRet >= 0) { 
			if (nRet <= m_nFirstDragPos) { 
				nRet += 1; 
			} 
		} else if (nAdjusted_Y < 0) { 
			nRet = 0; 
		} 
		return nRet; 
	} 
	
	/**
	 * Once the finger moves into the middle third, each bound snaps back to a third of the height,
	 * so the widened starting zone lasts only until then.
	 */
	private void adjustScrollBounds(int _nY) {
		if (_nY >= m_nHeight / 3) { 
			m_nUpperBound = m_nHeight / 3; 
		} 
		if (_nY <= m_nHeight * 2 / 3) { 
			m_nLowerBound = m_nHeight * 2 / 3; 
		} 
	} 
	
	/**
	 * Restores every child to normal height and makes it visible. When it runs out of children it
	 * forces one layout pass and retries the same index, stopping only when that still finds none.
	 */
	private void unExpandViews(boolean _fDeletion) {
		for (int i = 0;; i++) { 
			View v = getChildAt(i); 
			if (v == null) { 
				if (_fDeletion) { 
					int nPosition = getFirstVisiblePosition();
					int y = getChildAt(0).getTop();
					// Rebinding the adapter rebuilds the rows after a removal; the position and
					// top offset saved just before keep the scroll where it was.
					setAdapter(getAdapter()); 
					setSelectionFromTop(nPosition, y); 
				}
				layoutChildren(); 
				v = getChildAt(i); 
				if (v == null) { 
					break; 
				} 
			}
			ViewGroup.LayoutParams params = v.getLayoutParams(); 
			params.height = m_nItemHeightNormal; 
			v.setLayoutParams(params); 
			v.setVisibility(View.VISIBLE); 
		} 
	} 
	
	/**
	 * Shrinks the original row to almost nothing and expands the row at the target position to
	 * show where the drop will land.
	 */
	private void doExpansion() {
		int nChildnum = m_nDragPos - getFirstVisiblePosition(); 
		if (m_nDragPos > m_nFirstDragPos) { 
			// When the target lies below the original, the shrunk original still takes a child
			// slot above it, so the index moves down by one.
			nChildnum += 1; 
		} 
		// 2 dp in pixels, rounded; density 2.0 gives 4 px.
		int nHideHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f); 
		View vFirstDragItem = getChildAt(m_nFirstDragPos - getFirstVisiblePosition());
		View vPrevItem = null; 
		for (int i = 0;; i++) { 
			View vSubItem = getChildAt(i); 
			if (vSubItem == null) { 
				break; // Reached last item?
			}
			int nHeight = m_nItemHeightNormal; // Default height
			int nNewVisibility = View.VISIBLE; // Default visibility
			if (vSubItem.equals(vFirstDragItem)) { // Reached dragged item?
				// If the dragged row is the first child, the listener is told instead; otherwise
				// the row above grows by the expanded height minus the hidden height.
				if (vPrevItem == null) { // Is first item of the page?
					m_DragNDropListener.setOnePixGone();
				} else {
					// enlarge the previous item instead
					nHeight = m_nItemHeightExpanded - nHideHeight;
					ViewGroup.LayoutParams params = vPrevItem.getLayoutParams();
					params.height = nHeight;
					vPrevItem.setLayoutParams(params);
				}
				nHeight = nHideHeight; // "hide" the layout to nearly nothing
			} else if (i == nChildnum) { 
				// The last position gets no expansion.
				if (m_nDragPos < getCount() - 1) { 
					nHeight = m_nItemHeightExpanded; 
				} 
			} 
			ViewGroup.LayoutParams params = vSubItem.getLayoutParams(); 
			params.height = nHeight; 
			vSubItem.setLayoutParams(params); 
			vSubItem.setVisibility(nNewVisibility); 
			vPrevItem = vSubItem; 
		} 
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent _motionEvent) {
		// Every event reaches the gesture detector before the drag check, so flings are seen
		// during a drag.
		if (m_GestureDetector != null) { 
			m_GestureDetector.onTouchEvent(_motionEvent); 
		} 
		if (m_DragNDropListener == null || m_ivDragView == null) { 
			return super.onTouchEvent(_motionEvent); 
		} 
		// Every action goes here, not only up: down and move are handled as well.
		return onActionUp(_motionEvent.getAction(), _motionEvent);
	}

	/**
	 * Always returns true, so the list consumes every event while a drag view exists.
	 */
	private boolean onActionUp(final int _nAction, MotionEvent _motionEvent) {
		switch (_nAction) { 
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL: 
			Rect rRect = m_rTempRect; 
			// The width is read before stopDragging clears the drag view.
			m_ivDragView.getDrawingRect(rRect); 
			stopDragging(); 
			// The width check skips a zero-size image; with an 800 px image, a release past x 600
			// is a removal.
			if (m_eRemoveMode == TouchListView.m_nSLIDE && rRect.right > 0) { 
				if (_motionEvent.getX() > rRect.right * 3 / 4) { 
					if (m_DragNDropListener != null) {
						m_DragNDropListener.remove(m_nFirstDragPos, m_vgItem);
						m_DragNDropListener.setOnePixVisible();
					}
					unExpandViews(true); 
					break; 
				} 
			}  
			// A drop is reported only when the target is a valid adapter position.
			if (m_DragNDropListener != null && m_nDragPos >= 0 && m_nDragPos < getCount()) {
				m_DragNDropListener.drop(m_nFirstDragPos, m_nDragPos, m_vgItem);
				m_DragNDropListener.setOnePixVisible();
			}
			unExpandViews(false); 
			break; 
		case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_MOVE: 
			int x = (int) _motionEvent.getX(); 
			int y = (int) _motionEvent.getY(); 
			dragView(x, y); 
			int nItemnum = getItemForPosition(y); 
			if (nItemnum >= 0) { 
				if (_nAction == MotionEvent.ACTION_DOWN || nItemnum != m_nDragPos) { 
					if (m_DragNDropListener != null) {
						// Reports the old and new target, then stores the new one and redraws the
						// gap.
						m_DragNDropListener.drag(m_nDragPos, nItemnum, m_vgItem);
					}
					m_nDragPos = nItemnum; 
					doExpansion(); 
				}
				int nSpeed = 0;
				adjustScrollBounds(y); 
				// Example: height 900, lower bound 600: y 601 to 750 scrolls by 4 px, beyond 750
				// by 16. With upper bound 300, y under 150 gives -16.
				if (y > m_nLowerBound) { 
					// scroll the list up a bit 
					nSpeed = y > (m_nHeight + m_nLowerBound) / 2 ? 16 : 4; 
				} else if (y < m_nUpperBound) { 
					// scroll the list down a bit 
					nSpeed = y < m_nUpperBound / 2 ? -16 : -4; 
				} 
				if (nSpeed != 0) { 
					// Uses the row at mid-height as the anchor; if that point is a divider, it
					// retries lower by the divider height plus 64. Moving that row's top by nSpeed
					// scrolls the list.
					int nRef = pointToPosition(0, m_nHeight / 2); 
					if (nRef == AdapterView.INVALID_POSITION) { 
						nRef = pointToPosition(0, m_nHeight / 2 + getDividerHeight() + 64); 
					} 
					View v = getChildAt(nRef - getFirstVisiblePosition());
					if (v != null) { 
						int nPos = v.getTop(); 
						setSelectionFromTop(nRef, nPos - nSpeed); 
					} 
				} 
			} 
			break; 
		} 
		return true; 		
	}
	
	/**
	 * Removes any earlier floating view, then adds an ImageView as its own window with its top at
	 * the grabbed row's top in screen coordinates. The not-focusable and not-touchable flags let
	 * touches keep reaching the list.
	 */
	private void startDragging(Bitmap _bm, int _nY) {
		stopDragging();
		
		m_WindowParams = new WindowManager.LayoutParams();
		m_WindowParams.gravity = Gravity.TOP;
		m_WindowParams.x = 0;
		m_WindowParams.y = _nY - m_nDragPoint + m_nCoordOffset;
		
		m_WindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		m_WindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		m_WindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		m_WindowParams.format = PixelFormat.TRANSLUCENT;
		m_WindowParams.windowAnimations = 0;
		
		ImageView ivBeeingDragged = new ImageView(getContext());
		ivBeeingDragged.setBackgroundColor(m_nDragndropBackgroundColor);
		ivBeeingDragged.setImageBitmap(_bm);
		m_bmDragBitmap = _bm;
		
		// "window" is the WINDOW_SERVICE name.
		m_WindowManager = (WindowManager)getContext().getSystemService("window");
		m_WindowManager.addView(ivBeeingDragged, m_WindowParams);
		m_ivDragView = ivBeeingDragged;
	}
	
	/**
	 * In SLIDE mode the alpha fades with x. For an 800 px image: x up to 200 gives 1, x 500 gives
	 * 1 - 400/600 = 0.33, and x 700 or more gives 0. In every mode the window then follows the
	 * finger's y.
	 */
	private void dragView(int _nX, int _nY) {
		if (m_eRemoveMode == m_nSLIDE) {
			float flAlpha = 1.0f;
			int nWidth = m_ivDragView.getWidth();
			if (_nX > nWidth / 4) {
				if (_nX >= 7 * nWidth / 8) {
					flAlpha = 0.0f;
				} else {
					flAlpha = 1.0f - (float)(_nX - nWidth / 8) / (float)(3 * nWidth / 4);
				}
			}
			m_WindowParams.alpha = flAlpha;
		}
		m_WindowParams.y = _nY - m_nDragPoint + m_nCoordOffset;
		m_WindowManager.updateViewLayout(m_ivDragView, m_WindowParams);
	}
	
	/**
	 * Does nothing when no drag is active; otherwise the view is cleared before its bitmap is
	 * recycled.
	 */
	private void stopDragging() {
		if (m_ivDragView != null) {
			m_WindowParams.alpha = 0.0f;
			m_WindowManager.updateViewLayout(m_ivDragView, m_WindowParams);
			WindowManager wm = (WindowManager) getContext().getSystemService("window");
			wm.removeView(m_ivDragView);
			m_ivDragView.setImageDrawable(null);
			m_ivDragView = null;
		}
		
		if (m_bmDragBitmap != null) {
			m_bmDragBitmap.recycle();
			m_bmDragBitmap = null;
		}
	}
	
	/**
	 * set Listener that will be called on drag n drop events
	 * @param _dragNDropListener - listener
	 */
	public void setDragNDropListener(DragNDropListener _dragNDropListener) {
		// A non-null listener enables dragging; null disables it.
		m_DragNDropListener = _dragNDropListener;
	}
	
	/**
	 * get list of child-items switched to VISIBILITY_GONE when drag n drop starts
	 * @return - child-item indices
	 */
	public String[] getChildItemsToSetVisibilityVisible() {
		// Returns the parsed array itself, or null when the attribute is missing or empty.
		return m_strChildItemsToSetVisibilityGone;
	}
	
	/**
	 * hide all child-items listed in m_strChildItemsToSetVisibilityGone
	 */
	private void setChildItemsToVisibilityGone() {
		// Entries that are not numbers or do not name an existing child throw, and are skipped one
		// by one.
		if (m_strChildItemsToSetVisibilityGone != null && m_strChildItemsToSetVisibilityGone.length > 0) {
			for (String strItem : m_strChildItemsToSetVisibilityGone) {
				try {
					int i = Integer.valueOf(strItem);
					m_vgItem.getChildAt(i).setVisibility(View.GONE);
				} catch (Exception ex) {
				}
			}
		}
	}

}
