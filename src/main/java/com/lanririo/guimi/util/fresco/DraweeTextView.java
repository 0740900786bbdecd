/*
 * A TextView that keeps the DraweeSpans of its current text and attaches them while it is in a
 * window. setText detaches the old spans before replacing the text, then attaches the new ones
 * only if the view is already attached; onAttachedToWindow attaches spans set earlier, and
 * onDetachedFromWindow detaches them.
 */
package com.lanririo.guimi.util.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose DraweeSpans load their pictures while the view is on screen.
 */
public class DraweeTextView extends TextView {
    private DraweeSpan[] spans = new DraweeSpan[0];
    private boolean attached;

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        detachSpans();
        super.setText(text, type);
        // Text that is not Spanned has no DraweeSpans, so an empty array keeps the attach and
        // detach loops simple.
        spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), DraweeSpan.class) : new DraweeSpan[0];
        if (attached) {
            attachSpans();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        attachSpans();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        detachSpans();
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Redraws for any drawable, since View's default invalidates only for drawables the view
        // owns, and span pictures are not among them.
        invalidate();
    }

    private void attachSpans() {
        for (DraweeSpan span : spans) {
            span.onAttach(this);
        }
    }

    private void detachSpans() {
        // spans can be null here: TextView's constructor calls setText before this class's field
        // initialisers run.
        if (spans != null) {
            for (DraweeSpan span : spans) {
                span.onDetach();
            }
        }
    }
}
