/*
 * Builds Fresco drawee hierarchies and loads images into XAADraweeView. Each builder fills a
 * GenericDraweeHierarchyBuilder with rounding (circle, uniform corners or top-only corners), an
 * optional border, a placeholder drawable and sometimes a fade duration or actual-image scale
 * type, then returns the built hierarchy for a view to install. Border widths and several radii
 * pass through Tools.dip2px first. loadImage swaps a new controller onto a view, prefetchImage
 * warms the bitmap cache, and ScaleTypeCenterTop is a crop anchored to the top edge.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

import java.util.List;

public class FrescoUtils {
    /**
     * Shared instance of ScaleTypeCenterTop, so views can use it without allocating their own.
     */
    public static ScalingUtils.AbstractScaleType scaleTypeCenterTop = new ScaleTypeCenterTop();

    /**
     * Circular crop with a center-cropped placeholder; it is buildScaledHierarchy fixed to
     * CENTER_CROP.
     */
    public static GenericDraweeHierarchy buildHierarchy(Resources resources, int drawableId) {
        return buildScaledHierarchy(resources, drawableId, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public static GenericDraweeHierarchy buildWhiteBorderHierarchy(Resources resources, int drawableId) {
        int borderColor = resources.getColor(R.color.white);
        float borderWidthDp = 2.0F;
        RoundingParams roundingParams = RoundingParams.asCircle();
        // The 2.0 width goes through Tools.dip2px with the application instance rather than the
        // Resources passed in.
        roundingParams.setBorder(borderColor, Tools.dip2px(GuimiApplication.getInstance(), borderWidthDp));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setRoundingParams(roundingParams)
                .setPlaceholderImage(resources.getDrawable(drawableId), ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    public static GenericDraweeHierarchy buildRoundedHierarchy(Resources resources, int drawableId, int radiusDp) {
        int borderColor = resources.getColor(R.color.white);
        float borderWidthDp = 1.0F;
        // radiusDp goes to fromCornersRadius as given, while the 1.0 border width passes through
        // Tools.dip2px.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radiusDp);
        roundingParams.setBorder(borderColor, Tools.dip2px(GuimiApplication.getInstance(), borderWidthDp));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setRoundingParams(roundingParams)
                .setPlaceholderImage(resources.getDrawable(drawableId), ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    /**
     * Same circle and white border as buildWhiteBorderHierarchy, but with a caller-chosen width
     * that is also run through Tools.dip2px.
     */
    public static GenericDraweeHierarchy buildBorderHierarchy(Resources resources, int drawableId, int borderWidthDp) {
        int borderColor = resources.getColor(R.color.white);
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(borderColor, Tools.dip2px(GuimiApplication.getInstance(), borderWidthDp));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setRoundingParams(roundingParams)
                .setPlaceholderImage(resources.getDrawable(drawableId), ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    /**
     * Always rounds as a circle; scaleType applies only to the placeholder and leaves the actual
     * image's scale type at the builder's default.
     */
    public static GenericDraweeHierarchy buildScaledHierarchy(Resources resources, int drawableId, ScalingUtils.ScaleType scaleType) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setRoundingParams(roundingParams)
                .setPlaceholderImage(resources.getDrawable(drawableId), scaleType);
        return builder.build();
    }

    /**
     * Unlike the other border builders, the colour comes from borderColorId and the width from
     * createBorderParams, which also pads the image inward.
     */
    public static GenericDraweeHierarchy buildColoredBorderHierarchy(Resources resources, int drawableId, int borderColorId, int borderWidthDp) {
        RoundingParams roundingParams = createBorderParams(resources, borderColorId, borderWidthDp);

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setRoundingParams(roundingParams)
                .setPlaceholderImage(resources.getDrawable(drawableId), ScalingUtils.ScaleType.CENTER_CROP);
        return builder.build();
    }

    public static RoundingParams createBorderParams(Resources resources, int borderColorId, int borderWidthDp) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        // borderWidthDp reaches setBorder and setPadding as given, with no Tools.dip2px step;
        // padding by the same amount insets the image by the border width.
        roundingParams.setBorder(resources.getColor(borderColorId), borderWidthDp);
        roundingParams.setPadding(borderWidthDp);
        return roundingParams;
    }

    public static GenericDraweeHierarchy buildOptionalHierarchy(Resources resources, int placeholderId) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        // Ids of zero or below skip the placeholder entirely, so 0 can be passed for no
        // placeholder; the actual image is fit-centered either way.
        if (placeholderId > 0) {
            builder.setPlaceholderImage(resources.getDrawable(placeholderId), ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        return builder.build();
    }

    public static GenericDraweeHierarchy buildFitHierarchy(Resources resources, int drawableId) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        builder.setPlaceholderImage(resources.getDrawable(drawableId), ScalingUtils.ScaleType.CENTER_INSIDE);
        return builder.build();
    }

    public static Uri getResUri(int resId) {
        return Uri.parse("res://com.lanririo.guimi/" + resId);
    }

    /**
     * Passes 10 straight through as the corner radius with no Tools.dip2px step, unlike
     * buildRoundedDpHierarchy.
     */
    public static GenericDraweeHierarchy buildDefaultRoundedHierarchy(Context context) {
        return buildZanHierarchy(context, 10f);
    }

    /**
     * Takes a boxed Float that unboxes into buildRoundedDrawableHierarchy's float radius, with
     * shape_feeds_list_zan_bg as the placeholder.
     */
    private static GenericDraweeHierarchy buildZanHierarchy(Context context, Float radiusDp) {
        return buildRoundedDrawableHierarchy(context, radiusDp, R.drawable.shape_feeds_list_zan_bg);
    }

    private static GenericDraweeHierarchy buildHeaderHierarchy(Context context, Float radiusDp) {
        return buildRoundedDrawableHierarchy(context, radiusDp, R.drawable.fs_header_default_img);
    }

    public static GenericDraweeHierarchy buildRoundedDrawableHierarchy(Context context, float radiusDp, int drawableId) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radiusDp);

        // A fade of 0 ms makes the image replace the placeholder at once instead of cross-fading.
        int fadeOutDurationMs = 0;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .setPlaceholderImage(context.getResources().getDrawable(drawableId))
                .build();
    }

    public static GenericDraweeHierarchy buildRoundedScaledHierarchy(Context context, float radiusPx, int drawableId) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radiusPx);

        int fadeOutDurationMs = 0;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .setPlaceholderImage(context.getResources().getDrawable(drawableId))
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
    }

    public static GenericDraweeHierarchy buildPlainHierarchy(Context context) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);

        int fadeOutDurationMs = 0;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .build();
    }

    public static GenericDraweeHierarchy buildTopRoundedHierarchy(Context context, int drawableId) {
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that order,
        // so only the two top corners get the 8 dp radius and the bottom stays square.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(Tools.dip2px(context, 8f), Tools.dip2px(context, 8f), 0, 0);

        int fadeOutDurationMs = 300;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .setPlaceholderImage(context.getResources().getDrawable(drawableId))
                .build();
    }

    public static GenericDraweeHierarchy buildTopRoundedSmallHierarchy(Context context, int drawableId) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(Tools.dip2px(context, 5f), Tools.dip2px(context, 5f), 0, 0);

        int fadeOutDurationMs = 300;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .setPlaceholderImage(context.getResources().getDrawable(drawableId))
                .build();
    }

    public static GenericDraweeHierarchy buildSmallRoundedHierarchy(Context context, int drawableId) {
        return buildUniformRoundedHierarchy(context, 5, drawableId);
    }

    public static GenericDraweeHierarchy buildUniformRoundedHierarchy(Context context, int size, int drawableId) {
        // size is in dp and is converted once, then used for all four corners;
        // buildSmallRoundedHierarchy passes 5.
        int size2 = Tools.dip2px(context, size);

        RoundingParams roundingParams = RoundingParams.fromCornersRadii(size2, size2, size2, size2);

        int fadeOutDurationMs = 300;
        return new GenericDraweeHierarchyBuilder(context.getResources())
                .setRoundingParams(roundingParams)
                .setFadeDuration(fadeOutDurationMs)
                .setPlaceholderImage(context.getResources().getDrawable(drawableId))
                .build();
    }

    /**
     * Converts dp with Tools.dip2px first, so the radius is the converted value rather than the
     * raw number.
     */
    public static GenericDraweeHierarchy buildRoundedDpHierarchy(Context context, int dp) {
        return buildZanHierarchy(context, Float.valueOf(Tools.dip2px(context, dp)));
    }

    public static GenericDraweeHierarchy buildHeaderHierarchyDp(Context context, int dp) {
        return buildHeaderHierarchy(context, Float.valueOf(Tools.dip2px(context, dp)));
    }

    public static void loadImage(String url, XAADraweeView xaaDraweeView) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        // setOldController hands Fresco the view's current controller so it can be reused rather
        // than rebuilt for every new URL.
        xaaDraweeView.setController(
                Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                        .setOldController(xaaDraweeView.getController()).build());
    }

    public static void loadImage(Uri uri, XAADraweeView xaaDraweeView) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        xaaDraweeView.setController(
                Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                        .setOldController(xaaDraweeView.getController()).build());
    }

    public static void prefetchImage(String url) {
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        // Decodes the image into Fresco's bitmap memory cache without a view; the null caller
        // context carries no extra data, and the returned DataSource is not kept.
        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
    }

    public static void prefetchImages(List<String> urlList) {
        for (String url : urlList) {
            prefetchImage(url);
        }
    }

    /**
     * Scale type that fills the parent like a center crop but anchors to the top edge instead of
     * the center.
     */
    public static class ScaleTypeCenterTop extends ScalingUtils.AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float minX = parentRect.left;
            float minY = parentRect.top;
            float scale;
            // Fresco passes scaleX and scaleY as parent-to-child ratios; taking the larger one
            // makes the image cover both dimensions.
            if (scaleY > scaleX) {
                scale = scaleY;
                // Scaling by height overflows horizontally, so the excess is split evenly. For
                // example, parent 100x100 and child 200x100 give scaleX 0.5, scaleY 1.0, scale 1.0
                // and minX = (100 - 200) * 0.5 = -50, cropping 50 px per side.
                minX += (parentRect.width() - childWidth * scaleY) * 0.5f;
            } else {
                // Scaling by width overflows vertically; minY stays at the top, so all excess is
                // cut from the bottom. For example, a 100x200 child in 100x100 keeps its top 100
                // px.
                scale = scaleX;
            }
            outTransform.setScale(scale, scale);
            // Adding 0.5 before the int cast rounds the offsets to whole pixels.
            outTransform.postTranslate((int) (minX + 0.5f), (int) (minY + 0.5f));
        }
    }

}
