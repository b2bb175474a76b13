package com.Renrivo.android.Radiofx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 
 * This is an extended TextView to scroll text horizontally.
 *
 */
public class ScrollTextView extends TextView
{
	private static final String TAG = "--- ScrollTextView ---";
	private Scroller m_theScroller = null;
	private int m_ScrollDurationFactor = 10;
	private int m_ScrollDurationFactorKurz = 2;
	private int m_nScreenWidth = 0; 
	//! *Our* copy of the text to display.
	private String m_strTextToDisplay = "";
	//! Are we going to scroll for the first time??
	private boolean m_fFirstScroll = true;
	//! Shall we scroll? I.e. has the text changed?
	private boolean m_fScrollAgain = true; 
	//! Our copy of the current color.
	private int m_colTextColor = 0;
	//! Handler for asynchronous messaging, used to set the current text color 
	//! with a little delay after a scroll has been started.
	private Handler mHandler = new Handler(); 
	private int m_nLastScrollType = -1;
	private boolean m_fWasMeasured = false;
	
	/**
	 * Constructor w/ only one argument...
	 * @param _context
	 */
	public ScrollTextView(Context _context)
	{
        this(_context, null);
    }

	/**
	 * Constructor, called by the inflater w/ two arguments...
	 * @param _context
	 * @param _attrs
	 */
	public ScrollTextView(Context _context, AttributeSet _attrs)
	{
        this(_context, _attrs, android.R.attr.textViewStyle);
    }
    
    /**
     * Constructor, called by the other constructors.
     * @param _context Android's context
     * @param _attrs Attributes from the XML file
     * @param _nDefStyle Default style to use 
     */
	public ScrollTextView(Context _context, AttributeSet _attrs, int _nDefStyle)
	{
		super(_context, _attrs, _nDefStyle);		
		
		// A linear interpolator keeps the speed constant, so factor times distance gives the same
		// milliseconds per pixel for every text.
		m_theScroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(m_theScroller);
		// One line without ellipsis, so long text stays whole and can scroll past the left edge.
		setSingleLine();
		setEllipsize(null);
	}
	
	//! Takes the current text and scrolls it horizontally.
	//! The actuel scroll-job is done by scrollNow(), so here we only
	//! have to decide which scroll-type should be executed.
    private void nextScroll() 
    {    	
    	String strTextToShow = m_strTextToDisplay;
    	int nTextLength = 0;
    	
    	if (strTextToShow.length() > 0)
    	{
			setHorizontallyScrolling(true);
    		// The first scroll shows "Live", not the given text. The flag is cleared only
    		// afterwards because scrollNow() reads it to pick the long factor.
    		if (m_fFirstScroll)
    		{
    			setTextColor(m_colTextColor);
    			scrollNow(1, globals.LIVESTRING); // first scroll
    			m_fFirstScroll = false;
    		}
    		else // subsequent scrolls
    		{
    			nTextLength = calculateTextLength(strTextToShow);

    			if (nTextLength <= m_nScreenWidth) // scroll only once, as the text is actually fully displayable...
    			{
    				scrollNow(2, strTextToShow);
    			}
    			else // scroll through until end of text has actually fully passed left...
    			{
    				scrollNow(3, strTextToShow);
    			}
    		}
    	}
    }

    //! Calculates the length of specified text in pixels.
    private int calculateTextLength(String _strTextToDisplay)
    {
    	final TextPaint tp = getPaint();
		final Rect theTextBounds = new Rect();
		tp.getTextBounds(_strTextToDisplay, 0, _strTextToDisplay.length(), theTextBounds);
		return theTextBounds.width();
    }
    

    //! The cute scrolling function
    private void scrollNow(int _nScrollerNumber, String _strTextToDisplay)
    {
    	int nTextLength = calculateTextLength(_strTextToDisplay);
    	
    	if (_nScrollerNumber == 1)
    	{
    		int nScrollDistance = 0;
    		int nScrollDuration = 0;
    		
    		// Example: a 200 px text runs 2000 ms on the first scroll and 400 ms on later type-1
    		// scrolls.
    		nScrollDistance = nTextLength;
    		if (m_fFirstScroll)
    			nScrollDuration = new Double(m_ScrollDurationFactor*nScrollDistance*1.00).intValue();
    		else
    			nScrollDuration = new Double(m_ScrollDurationFactorKurz*nScrollDistance*1.00).intValue();
    		
    		setText(_strTextToDisplay);
    		m_theScroller.startScroll(0, 0, nScrollDistance, 0, nScrollDuration);
    		delayedSetColor();
    		m_nLastScrollType = _nScrollerNumber;
    	}
    	else
    	if (_nScrollerNumber == 2)
    	{
    		//! Short scroller that scrolls from the right border to the left border
    		int nScrollDistance = 0;
    		int nScrollDuration = 0;
    		
    		// Hidden before setText() so the new text isn't seen at the old offset;
    		// delayedSetColor() shows it again 10 ms later.
    		setTextColor(Color.TRANSPARENT);
    		
    		nScrollDistance = m_nScreenWidth;
    		nScrollDuration = new Double(m_ScrollDurationFactorKurz*nScrollDistance*1.00).intValue();
    		
    		m_fScrollAgain = false;
    		
    		setText(_strTextToDisplay);
    		// Starting at minus the screen width puts the text at the right border, and it ends at
    		// its normal left position. Further scrolls wait for a different text.
    		m_theScroller.startScroll(m_nScreenWidth*(-1), 0, nScrollDistance, 0, nScrollDuration);
    		delayedSetColor();
    		m_nLastScrollType = _nScrollerNumber;   		
    	}
    	else
    	if (_nScrollerNumber == 3)
    	{
    		int nScrollDistance = 0;
    		int nScrollDuration = 0;
    		setTextColor(Color.TRANSPARENT);

    		// Example: a 480 px screen and a 600 px text give 1080 px over 10800 ms. The
    		// scroll-again flag stays set, so this repeats.
    		nScrollDistance = m_nScreenWidth + nTextLength;
    		nScrollDuration = new Double(m_ScrollDurationFactor*nScrollDistance*1.00).intValue();	   
    		setText(_strTextToDisplay);
    		m_theScroller.startScroll(m_nScreenWidth*(-1), 0, nScrollDistance, 0, nScrollDuration);
    		delayedSetColor();
    		m_nLastScrollType = _nScrollerNumber;    		
    	}    	
    }
    
    //! For internal use only! Used to set the text's color with a little delay.
    private void delayedSetColor()
    {
    	Runnable run = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			setTextColor(m_colTextColor);
    		}
    	};
    	mHandler.postDelayed(run, 10);
    }
    
    //! Sets a new text to display, if necessary, and starts to scroll it if new.  
    public void setNewText(String _strText, int _nScreenWidth) 
    {
    	if (!m_fWasMeasured)
    	{
    		// The width is kept once the view has one. Until then it is estimated anew on each
    		// call as the given width minus 24 dp, e.g. 480 - 24 * 2.0 = 432 px.
    		if (getWidth() > 0)
    		{
    			m_nScreenWidth = getWidth();
    			m_fWasMeasured = true;
    		}
    		else
    		{
    			float flDip = getResources().getDisplayMetrics().density;
    			final int mARGIN_IN_DIP_4 = 24;
				m_nScreenWidth = (int)(_nScreenWidth - (mARGIN_IN_DIP_4 * flDip));
    		}
    	}
		
    	// If a new text to display was passed...
    	if (m_strTextToDisplay.compareTo(_strText) != 0)
    	{
    		m_strTextToDisplay = _strText; // get the new text
    		m_fScrollAgain = true; // and make it scroll through...
    		computeScroll();
    	}
    }

	@Override
	public void computeScroll() 
	{
		super.computeScroll();
		
		if (m_theScroller != null)
		{
			if (m_theScroller.isFinished() && m_fScrollAgain)
			{
				// After a type-2 scroll, the text still shown is first scrolled out with the short
				// factor; the new text follows on the next finished scroll.
				if (m_nLastScrollType == 2) // is the last scroll finished? Then continue w/ that text...
				{
					scrollNow(1, (String) getText());
				}
				else // scroll new text...
				{
					nextScroll();
				}
			}
		}
	}
	
	/**
	 * \brief Stops and removes the current scroller from that TextView back to its initial state.
	 */
	public void removeScroller()
	{
		// A zero-distance 1 ms scroll replaces the running one. With the flag reset and the text
		// emptied, the next setNewText() starts with "Live" again, even for the same text.
		m_nLastScrollType = -1;
		m_theScroller.startScroll(0, 0, 0, 0, 1);
		setText(globals.LIVESTRING);
		m_fFirstScroll = true;
		m_strTextToDisplay = "";
	}

	//! Sets the text color to use for the scrolled text.
	public void setNewTextColor(int _colTextColor) 
	{
		m_colTextColor = _colTextColor;
	}
}
