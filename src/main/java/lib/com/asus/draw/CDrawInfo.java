/*
 * Bundles the canvas, paint, text and layout limits that a multi-line text drawer reads. The
 * constructor resets the same defaults as the field initializers: one line at width 100.
 */
package lib.com.asus.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CDrawInfo {
    public Canvas canvas = null;
    public Paint mTextPaint = null;
    public String strText = "";
    public int iTextPosX = 0;
    public int iTextPosY = 0;
    public int iMaxWidth = 100;
    public int iMaxLines = 1;
    public boolean bIsVertialCenter = false;
    
    public CDrawInfo()
    {
        canvas = null;
        mTextPaint = null;
        strText = "";
        iTextPosX = 0;
        iTextPosY = 0;
        iMaxWidth = 100;
        iMaxLines = 1;
        bIsVertialCenter = false;
    }
}
