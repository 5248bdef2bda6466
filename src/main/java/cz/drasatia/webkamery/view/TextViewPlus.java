/*
 * A checkable text view that takes its typeface from FontCache. The font name comes from attribute
 * index 0 of the TextViewPlus styleable when the view is inflated, or from a later call to
 * setCustomFont(Context, String).
 */
package cz.drasatia.webkamery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.util.FontCache;

/**
 * {@link CheckedTextView} that is able to set custom font
 */
public class TextViewPlus extends CheckedTextView {
    /**
     * The code-only constructor reads no attributes, so no custom font is applied until
     * setCustomFont is called.
     */
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String customFont = arr.getString(0);
        // A missing attribute is passed as an empty string, so FontCache never receives null from
        // this path.
        FontCache.applyTypeface(this, context, customFont != null ? customFont : "");
        // The TypedArray is recycled only after its value has been read.
        arr.recycle();
    }

    public void setCustomFont(Context context, String customFont) {
        FontCache.applyTypeface(this, context, customFont);
    }
}
