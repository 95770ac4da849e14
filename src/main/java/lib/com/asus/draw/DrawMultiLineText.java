package lib.com.asus.draw;

import java.util.ArrayList;

public class DrawMultiLineText {
    private ArrayList<int[]> mLinesPosPair = new ArrayList<int[]>();
    
    /****************************************************************************
     * Draws strText of m_DrawInfo on its canvas, line by line as split by breakText.
     *
     * @param m_DrawInfo
     ****************************************************************************/
    public void Draw(CDrawInfo m_DrawInfo) {
        // Fills mLinesPosPair, which the loop below reads; each pair holds inclusive start and end
        // indices into strText.
        breakText(m_DrawInfo);
        
        // ascent() is negative, so -iFontSpacing + descent() is the line height; for ascent -12
        // and descent 3 each line moves down 15 px.
        int iFontSpacing = (int) m_DrawInfo.mTextPaint.ascent();
        int iDrawTextY = m_DrawInfo.iTextPosY;
        if (m_DrawInfo.bIsVertialCenter == true) {
            int iFontHeight = 0;
            
            iFontHeight = (int) (-iFontSpacing + m_DrawInfo.mTextPaint.descent());
            // Applied to the local baseline only, so m_DrawInfo keeps its position between calls.
            iDrawTextY -= ((mLinesPosPair .size() - 1) * (iFontHeight / 2));
        }
            
        for (int i = 0; i < mLinesPosPair.size(); i++) {
            int[] pair = mLinesPosPair.get(i);
            // pair[1] is inclusive, so one is added to make the exclusive end drawText expects.
            m_DrawInfo.canvas.drawText(m_DrawInfo.strText, pair[0], pair[1] + 1, m_DrawInfo.iTextPosX , iDrawTextY, m_DrawInfo.mTextPaint);
            iDrawTextY += (-iFontSpacing + m_DrawInfo.mTextPaint.descent());

            // Stops once the next baseline is below the canvas, so lines that would not show are
            // skipped.
            if (iDrawTextY > m_DrawInfo.canvas.getHeight()) {
                break;
            }
        }
    }

    /****************************************************************************
     * Break text (strText in m_DrawInfo) into several text (put in mLinesPosPair). Definition of each text as follow.
     * 1. line break when encounter '\n'
     * 2. line break when word doesn't have enough room in the rest of this line 
     * 3. line break when word is too long, break at whatever posision in word
     * 4. The first breaking point is treated same for 1, 2, 3, but the second breaking point is
     * break at whatever postion in word. The third breaking point will be omited. 
     *          
     * @param m_DrawInfo
     * @return the text width, or iMaxWidth when the text takes more than one line
     ****************************************************************************/
    public int breakText(CDrawInfo m_DrawInfo) {
        mLinesPosPair.clear();
        
        // No wrapping: the whole text is one line and its rounded width is returned.
        if (m_DrawInfo.iMaxWidth == -1) {
            mLinesPosPair.add(new int[] {0, m_DrawInfo.strText.length() - 1});
            return  (int) (m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText) + 0.5f);
        }
        
        int start = -1;        
        float lengthThisLine = 0;
        boolean bBreakWordAcceptable = true;        // Umask for breaking word when pair number equalizes max line number
        
        for (int i = 0; i < m_DrawInfo.strText.length(); i++) {
            if (start == -1) { start = i; }        
            
            // Any text after iMaxLines lines is dropped.
            if (mLinesPosPair.size() == m_DrawInfo.iMaxLines) {
                break;
            }
            
            // get the length of the char(dips)
            float widthOfChar = m_DrawInfo.mTextPaint.measureText(""+m_DrawInfo.strText.charAt(i));
            boolean bNewLineRequired = false;   // Boolean value as flag between two word
            if (m_DrawInfo.strText.charAt(i) == '\n') {
                // '\n' break, when encounter '\n'
                mLinesPosPair.add(new int[] {start, i - 1});
                bNewLineRequired = true;
            } else if (lengthThisLine + widthOfChar >= m_DrawInfo.iMaxWidth) {
                // width break, when word doesn't have enough room in the rest of this line 
                bNewLineRequired = true;                
                
                if (m_DrawInfo.strText.charAt(i) != ' ' && bBreakWordAcceptable) { // NON-space and Word-breaking, find latest space
                    int iSpace = i;
                    while (m_DrawInfo.strText.charAt(iSpace) != ' ' && (--iSpace) > start);
                    
                    if (iSpace > start) {
                        i = iSpace;
                        mLinesPosPair.add(new int[] {start, i - 1});
                    } else {
                        // No space in this line: the word is cut at the current character.
                        i = Math.max(start, i - 1);
                        mLinesPosPair.add(new int[] {start, i});
                    }
                } else {
                    // Steps back so the loop's i++ revisits this character as the first of the
                    // next line.
                    i--;                //New line required and the current character is space, else one character after present line is added to this line.
                    mLinesPosPair.add(new int[] {start, i});
                }                
            }
            
            if (bNewLineRequired) {        
                start = -1;
                lengthThisLine = 0;
                
                // On the last allowed line, words are cut at any character rather than moved back
                // to a space.
                if (this.mLinesPosPair.size() == m_DrawInfo.iMaxLines - 1) {
                    bBreakWordAcceptable = false;
                }
            } else {
                lengthThisLine += widthOfChar;
                // Closes the final line when the text ends without a break.
                if (i == m_DrawInfo.strText.length() - 1) {
                    mLinesPosPair.add(new int[] {start, i});
                }
            }
        }
        
        // With no lines made, the whole text is used; for an empty string this gives the pair {0,
        // -1}, which covers no characters.
        if (mLinesPosPair.size() == 0) {
            mLinesPosPair.add(new int[] {0, m_DrawInfo.strText.length() - 1});
            return (int) (m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText) + 0.5f);
        } else if (mLinesPosPair.size() == 1) {
            return (int) (m_DrawInfo.mTextPaint.measureText(m_DrawInfo.strText, mLinesPosPair.get(0)[0], mLinesPosPair.get(0)[1] + 1) + 0.5f);
        }
        else {
            return m_DrawInfo.iMaxWidth;
        }
    }
}
