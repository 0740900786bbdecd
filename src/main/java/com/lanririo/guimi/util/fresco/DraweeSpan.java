/*
 * An inline picture span whose drawable comes from a Fresco DraweeHolder, built on the first
 * onAttach from the placeholder and a controller for the uri. Until then getDrawable returns the
 * placeholder, and either way the drawable is sized to width by height, 100 by 100 px unless set.
 * The owning TextView has to call onAttach when it is shown and onDetach when it goes, so Fresco
 * can start and release the image, and it becomes the drawable's callback so it repaints when the
 * image arrives. Instances are made only through Builder.
 */
package com.lanririo.guimi.util.fresco;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

/**
 * A picture inside a text, loaded by Fresco from its uri: the placeholder shows until the picture
 * has come. DraweeTextView attaches and detaches it with the view.
 */
public class DraweeSpan extends DynamicDrawableSpan {
    private final String uri;
    private final int width;
    private final int height;
    private final boolean animated;
    private final Drawable placeholder;
    private DraweeHolder<GenericDraweeHierarchy> holder;

    private DraweeSpan(Builder builder) {
        // ALIGN_BOTTOM puts the picture's bottom on the bottom of the text line rather than on its
        // baseline.
        super(ALIGN_BOTTOM);
        uri = builder.uri;
        width = builder.width;
        height = builder.height;
        animated = builder.animated;
        placeholder = builder.placeholder;
    }

    @Override
    public Drawable getDrawable() {
        // Before the first onAttach there is no holder, so the placeholder is returned (null if
        // none was set).
        Drawable drawable = holder != null ? holder.getTopLevelDrawable() : placeholder;
        if (drawable != null) {
            // Bounds are set on each call, so the drawable takes width by height whatever the
            // image's own size.
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Starts loading the picture for the view, which is redrawn when it changes.
     */
    public void onAttach(TextView view) {
        // The holder is built once and reused on later attaches, so a view shown again keeps the
        // same hierarchy and controller.
        if (holder == null) {
            GenericDraweeHierarchyBuilder hierarchy = new GenericDraweeHierarchyBuilder(view.getResources());
            if (placeholder != null) {
                hierarchy.setPlaceholderImage(placeholder);
            }
            holder = DraweeHolder.create(hierarchy.build(), view.getContext());
            holder.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(animated).build());
        }
        // With the view as callback, the drawable's invalidations reach
        // DraweeTextView.invalidateDrawable, which redraws the text; holder.onAttach then lets the
        // controller load.
        holder.getTopLevelDrawable().setCallback(view);
        holder.onAttach();
    }

    public void onDetach() {
        if (holder != null) {
            // Lets Fresco release the image; the holder is kept for the next onAttach.
            holder.onDetach();
        }
    }

    public static class Builder {
        final String uri;
        /**
         * Size in pixels, used as the drawable's bounds.
         */
        int width = 100;
        int height = 100;
        boolean animated;
        Drawable placeholder;

        public Builder(String uri) {
            this.uri = uri;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public DraweeSpan build() {
            return new DraweeSpan(this);
        }
    }
}
