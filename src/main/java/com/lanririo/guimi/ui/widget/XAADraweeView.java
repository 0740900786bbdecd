/*
 * Subclasses Fresco's SimpleDraweeView without adding behaviour: each constructor passes its
 * arguments straight to the matching superclass constructor, so it works wherever a
 * SimpleDraweeView does.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view, loaded through Fresco.
 */
public class XAADraweeView extends SimpleDraweeView {
    public XAADraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public XAADraweeView(Context context) {
        super(context);
    }

    public XAADraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
