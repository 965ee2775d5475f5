/*
 * A TextView that draws its own text in onDraw. The size is derived from the text size captured at
 * construction and shrunk by one step when the text nearly fills the width. The isNum styleable
 * attribute sets alignment: numeric text is drawn from the left edge, and other text is
 * right-aligned to the view's width. Both constructors capture the original pixel size and read
 * that attribute, and fitTextSize works on its own paint so measuring never changes the drawing
 * paint.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;

public class SgPriceTextView extends TextView{
	
	public static String TAG = SgPriceTextView.class.getSimpleName();
	
	/**
	 * Used only for measuring inside fitTextSize; drawing uses the view's own paint.
	 */
	private Paint paint = null;     //画笔
    private float originalTextSize = 0f; //真实的大小
    private float fittedTextSize;   //粗略的大小
    private DisplayMetrics displayMetrics = null; //密度类
    private boolean numeric = false; //是否是数值型

    public SgPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint();
        displayMetrics = getResources().getDisplayMetrics();
        originalTextSize = this.getTextSize();
        
        TypedArray attributes = context.obtainStyledAttributes(attrs,
        		R.styleable.pricetext);
        
        numeric = attributes.getBoolean(R.styleable.pricetext_isNum, false);
        attributes.recycle();
    }
    
    
    public SgPriceTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        paint = new TextPaint();
        displayMetrics = getResources().getDisplayMetrics();
        originalTextSize = this.getTextSize();
        TypedArray attributes = context.obtainStyledAttributes(attrs,
        		R.styleable.pricetext);
        numeric = attributes.getBoolean(R.styleable.pricetext_isNum, false);
        attributes.recycle();
    }

    // 根据限定的宽度来调整字体的大小
    // maxWidth限定的宽度,text需要显示的文字,originalTextSize最初的字体大小
    private float fitTextSize(float maxWidth, String text, float originalTextSize)
    {
    	paint.setTextSize(originalTextSize);
    	//获取加入这些字后的宽度
    	float textWidth =paint.measureText(text);
    	// Adds a 1.2 px margin per character. Example: 10 characters in a 200 px width measuring
    	// 190 px give 200 - 12 = 188, which is not above 190, so the result is the size minus 1.
    	// It never shrinks by more than one.
    	float span = (text.length()) * 1.2f;
    	
    	return (maxWidth - span > textWidth) ? originalTextSize: originalTextSize - 1;
    }

	@Override
	protected void onDraw(Canvas canvas) {
        //先进行文字大小的调整
        TextPaint paint = this.getPaint();
        
        // The pixel size is converted to a dip value, and that number is then applied as points.
        float originalSize = DPIUtil .px2dip(this.getContext(), originalTextSize);
        
    	originalSize  = (float) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT  , originalSize, displayMetrics);
		
		paint.setTextSize(originalSize);

        //设置Y的位置,这里是使绘制的文字垂直居中
        float y = this.getHeight() / 2;
        
        StringBuilder str = new StringBuilder();  
        str.append(getText().toString()); 
        //如果当前使用的字体尺寸与原来的不相等，则重新设置字体的大小
        float originalWidth = this.getWidth() ;
        // The fit is measured at the raw pixel size on the private paint, not at the point-based
        // size just set for drawing.
        fittedTextSize = fitTextSize(originalWidth,getText().toString(), originalTextSize);
        if (fittedTextSize != originalTextSize) {
          // Only when the text was shrunk, the size is replaced by the fitted pixel size converted
          // to sp and applied as points.
          this.getPaint().setTextSize(TypedValue.applyDimension(
        		  TypedValue.COMPLEX_UNIT_PT, DPIUtil.px2sp(this.getContext(),fittedTextSize), displayMetrics));
        }
        this.getPaint().setColor(this.getCurrentTextColor());
        
        float px = 0f;
        float py = 0f;
        
        if(numeric)//数值型Textview
        {
        	py += fittedTextSize/3; //垂直居中
        	canvas.drawText(str.toString(), px, y+py, this.getPaint()); 
        }
        else if(!numeric) 
        {
        	// Starting at width minus text width makes the text end at the right edge.
        	px =  (float) originalWidth - this.getPaint().measureText(str.toString());
        	py += fittedTextSize/3;
			canvas.drawText(str.toString(), px, y + py, this.getPaint());
		}

	}
	
}
