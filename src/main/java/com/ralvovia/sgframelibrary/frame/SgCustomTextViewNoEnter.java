/*
 * A TextView that paints its text itself instead of calling the superclass draw. It fits the text
 * into at most mMaxLine lines by summing per-character widths, and ends the last line with "..."
 * when text is cut. Lines break wherever the summed width runs out, not at word boundaries, and
 * every line starts at x 0 regardless of padding.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.common.DPIUtil;

public class SgCustomTextViewNoEnter extends TextView
{
    /**
     * Upper bound on drawn lines; it is private with no setter, so it stays 2.
     */
    private int mMaxLine = 2; // 默认2行
    private String mText; // 文字内容
    private int mWidth; // 视图宽度
    
    public SgCustomTextViewNoEnter(Context context)
    {
        super(context);
    }
    
    public SgCustomTextViewNoEnter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public SgCustomTextViewNoEnter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        mWidth = this.getWidth();
        mText = this.getText().toString();
        TextPaint textPaint = getPaint();
        // The paint takes the current color on every draw so that state-dependent text colors
        // apply.
        textPaint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // Baseline of the first line: one font height raised by 3.5 dp.
        float yOffset = textHeight - DPIUtil.dip2px(3.5F);
        
        // 测量文字所占的宽度
        float[] widths = new float[mText.length()];
        float textwidth = 0;
        textPaint.getTextWidths(mText, widths);
        textwidth = textPaint.measureText(mText);

        // Text that fits the view width is drawn on a single line.
        if (textwidth <= mWidth)
        {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mText, 0, yOffset, textPaint);
        }
        else
        {   
            // 如果一行放不下则分成多行显示
            textPaint.setTextAlign(Paint.Align.LEFT);
            int skipNum = 0; // 当前测量到的字符索引
            int startIndex = 0; // 下一行开始的索引
            for (int k = 0; k < mMaxLine && skipNum < widths.length; k++)
            {
                // 循环看看当前行占多少字符
                float currentWidth = 0; // 当前行文字的宽度
                // Characters are added until the width is reached, so the last one added may
                // overflow the line.
                while (skipNum < widths.length && currentWidth < mWidth)
                {
                    currentWidth = currentWidth + widths[skipNum];
                    skipNum++;
                }
                int nextStartIndex = skipNum;
                if (currentWidth >= mWidth)
                {
                    // Dropping that overflowing character keeps the line within the width. Example
                    // with width 100 and every character 30 wide: the loop stops at 120 after four
                    // characters, and the line keeps three.
                    skipNum--; // 如果大于，则减1
                }

                String subString = ""; // 文字的子串

                // 如果不是最后一行
                if (k + 1 != mMaxLine)
                {
                    nextStartIndex = skipNum;
                    subString = mText.substring(startIndex, nextStartIndex);                        
                }
                else// 最后一行
                {
                    // Continuing the example with ten characters, the second line starts at index
                    // 3, reaches 120 at index 7 and counts as truncated; the 2-character step back
                    // below cuts it to indices 3 to 5, which leaves room for the appended dots.
                    boolean truncated = nextStartIndex < mText.length() || currentWidth > mWidth;
                    if (currentWidth > mWidth)
                    {
                        // 如果已经大于宽度，则最后一行减2
                        nextStartIndex = nextStartIndex - 2;
                    }

                    subString = mText.substring(startIndex, nextStartIndex);
                    if (truncated)
                    {
                        subString = subString + "...";
                    }
                }

                startIndex = nextStartIndex;
                // Each following line sits one font height below the first baseline.
                float yGap = yOffset + k * textHeight;
                canvas.drawText(subString, 0, yGap, textPaint);
            }
        }
    }
}
