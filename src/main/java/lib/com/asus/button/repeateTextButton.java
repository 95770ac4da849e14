/*
 * Draws its own text label over what the Button draws. The setters store a setting and redraw.
 * onMeasure widens the button to fit the text when its width is not fixed. onDraw fills a
 * CDrawInfo and hands it to DrawMultiLineText. Measuring and drawing both take their paint from
 * MakeTextPaint, so the measured width matches the drawn text.
 */
package lib.com.asus.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import lib.com.asus.draw.CDrawInfo;
import lib.com.asus.draw.DrawMultiLineText;

/**
 * A repeateButton that draws strBtnText itself: aligned, moved by the text shift from its anchor
 * (left edge, centre or right edge, at the vertical middle) and wrapped to fTextViewWidth (the
 * button's width when 0), at most two lines.
 */
public class repeateTextButton extends repeateButton
{
	protected float fTextShiftX = 0.0f;
	protected float fTextShiftY = 0.0f;
	protected float fTextViewWidth = 0.0f;
	/**
	 * Never null: setBtnText turns null into an empty string, which both onMeasure and onDraw
	 * skip.
	 */
	protected String strBtnText = "";

	private Paint.Align m_TextAlign = Paint.Align.CENTER;
	private DrawMultiLineText m_DrawText = new DrawMultiLineText();

	public repeateTextButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBtnText(String strText)
	{
		strBtnText = (strText == null) ? "" : strText;
		// requestLayout is needed because the text width feeds onMeasure; invalidate alone would
		// redraw without resizing.
		requestLayout();
		invalidate();
	}

	public void setTextAlign(Paint.Align align)
	{
		m_TextAlign = align;
		invalidate();
	}

	public void setTextShift(int iShiftX, int iShiftY)
	{
		fTextShiftX = iShiftX;
		fTextShiftY = iShiftY;
		invalidate();
	}

	public void setTextViewWidth(int iWidth)
	{
		fTextViewWidth = iWidth;
		invalidate();
	}

	private Paint MakeTextPaint()
	{
		// A copy of the view's paint, so setting the alignment leaves the view's own paint
		// unchanged. The colour follows the current state's text colour.
		Paint m_Paint = new Paint(getPaint());
		m_Paint.setColor(getCurrentTextColor());
		m_Paint.setTextAlign(m_TextAlign);
		return m_Paint;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a width that is not fixed is adjusted; an EXACTLY spec keeps the parent's width.
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && strBtnText.length() > 0) {
			// Example: text 120 px wide, shift 10 and padding 8 on each side give 146. With
			// fTextViewWidth 80 the cap is 80+10+16=106, so the width is 106. It is then raised to
			// the superclass width if that is larger, and cut to an AT_MOST limit.
			int iWidth = (int) (MakeTextPaint().measureText(strBtnText) + Math.abs(fTextShiftX)) + getPaddingLeft() + getPaddingRight();
			if(fTextViewWidth > 0) {
				iWidth = Math.min(iWidth, (int) (fTextViewWidth + Math.abs(fTextShiftX)) + getPaddingLeft() + getPaddingRight());
			}
			iWidth = Math.max(iWidth, getMeasuredWidth());
			if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
				iWidth = Math.min(iWidth, MeasureSpec.getSize(widthMeasureSpec));
			}
			setMeasuredDimension(iWidth, getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(strBtnText.length() == 0) {
			return;
		}
		CDrawInfo m_Info = new CDrawInfo();
		m_Info.canvas = canvas;
		m_Info.mTextPaint = MakeTextPaint();
		m_Info.strText = strBtnText;
		// A width taken from the view excludes its padding; fTextViewWidth is used exactly as
		// given.
		m_Info.iMaxWidth = (int) (fTextViewWidth > 0 ? fTextViewWidth : getWidth() - getPaddingLeft() - getPaddingRight());
		m_Info.iMaxLines = 2;
		m_Info.bIsVertialCenter = true;
		if(m_TextAlign == Paint.Align.LEFT) {
			m_Info.iTextPosX = getPaddingLeft();
		} else if(m_TextAlign == Paint.Align.RIGHT) {
			m_Info.iTextPosX = getWidth() - getPaddingRight();
		} else {
			m_Info.iTextPosX = getWidth() / 2;
		}
		m_Info.iTextPosX += (int) fTextShiftX;
		Paint.FontMetrics fm = m_Info.mTextPaint.getFontMetrics();
		// Subtracting half of ascent plus descent puts the middle of the glyphs at the middle of
		// the view. Example: height 100, ascent -30 and descent 8 give a baseline of 50+11=61.
		m_Info.iTextPosY = (int) (getHeight() / 2 - (fm.ascent + fm.descent) / 2 + fTextShiftY);
		m_DrawText.Draw(m_Info);
	}
}
