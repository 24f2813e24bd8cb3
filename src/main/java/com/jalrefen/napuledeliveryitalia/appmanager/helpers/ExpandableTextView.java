/*
 * Text view that folds back to five lines after every text change and toggles between five lines
 * and no limit when tapped. After a text change it waits for layout, then shows a bottom drawable
 * only when the text spans more than five lines. The overridden setMaxLines records each limit in
 * currentMaxLines, and the click handler reads it back to decide which way to toggle.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int MAX_LINES = 5;

    public ExpandableTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    /**
     * Holds the last value passed to setMaxLines; Integer.MAX_VALUE means expanded.
     */
    private int currentMaxLines = Integer.MAX_VALUE;

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // Posting defers the check until the new text has been laid out, so getLineCount reflects
        // the wrapped lines.
        post(new Runnable() {
            @Override
            public void run() {
                if (getLineCount() > MAX_LINES) {
                    setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.mipmap.img_back);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                }
                // Every text change collapses the view back to five lines, even if it was
                // expanded.
                setMaxLines(MAX_LINES);
            }
        });
    }

    /**
     * Records the limit in currentMaxLines before passing it on to TextView, so the click handler
     * can compare against it.
     */
    @Override
    public void setMaxLines(int maxlines) {
            this.currentMaxLines = maxlines;
            super.setMaxLines(maxlines);
    }

    public int getMyMaxLines() {
        return currentMaxLines;
    }

    @Override
    public void onClick(View view) {
        // Expanded (no limit) goes to five lines; any other value, including five, goes to no
        // limit.
        if (getMyMaxLines() == Integer.MAX_VALUE) {
            this.setMaxLines(MAX_LINES);
        } else {
            this.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
