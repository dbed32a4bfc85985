package com.quanonix.adtres.vectorchildfinder;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a vector drawable resource in an ImageView with each named path reachable, so that its
 * fill and stroke colours can be changed one path at a time (the platform's VectorDrawable keeps
 * its paths private). Paths are read from the resource's vector XML: pathData, fillColor,
 * strokeColor and strokeWidth of each path element, drawn in the viewport's coordinates.
 */
public class VectorChildFinder {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final PathDrawable mDrawable;

    public VectorChildFinder(Context context, int vectorRes, ImageView imageView) {
        mDrawable = new PathDrawable(context.getResources(), vectorRes);
        imageView.setImageDrawable(mDrawable);
    }

    /** The path with this android:name, or null when the drawable has none. */
    public VFullPath findPathByName(String name) {
        for (VFullPath path : mDrawable.paths) {
            if (name.equals(path.name)) {
                return path;
            }
        }
        return null;
    }

    /** One path of the vector; a colour change redraws the drawable that holds it. */
    public static class VFullPath {
        private final String name;
        private final Path path;
        private int fillColor;
        private int strokeColor;
        private float strokeWidth;
        private Drawable owner;

        VFullPath(String name, Path path) {
            this.name = name;
            this.path = path;
        }

        public void setFillColor(int color) {
            fillColor = color;
            owner.invalidateSelf();
        }

        public void setStrokeColor(int color) {
            strokeColor = color;
            owner.invalidateSelf();
        }
    }

    private static class PathDrawable extends Drawable {
        final List<VFullPath> paths = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mWidth;
        private int mHeight;
        private float mViewportWidth = 1;
        private float mViewportHeight = 1;

        PathDrawable(Resources res, int vectorRes) {
            float density = res.getDisplayMetrics().density;
            try (XmlResourceParser parser = res.getXml(vectorRes)) {
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("vector".equals(parser.getName())) {
                        mWidth = Math.round(number(parser.getAttributeValue(ANDROID, "width")) * density);
                        mHeight = Math.round(number(parser.getAttributeValue(ANDROID, "height")) * density);
                        mViewportWidth = number(parser.getAttributeValue(ANDROID, "viewportWidth"));
                        mViewportHeight = number(parser.getAttributeValue(ANDROID, "viewportHeight"));
                    } else if ("path".equals(parser.getName())) {
                        VFullPath path = new VFullPath(parser.getAttributeValue(ANDROID, "name"),
                                PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")));
                        path.fillColor = color(res, parser, "fillColor");
                        path.strokeColor = color(res, parser, "strokeColor");
                        path.strokeWidth = number(parser.getAttributeValue(ANDROID, "strokeWidth"));
                        path.owner = this;
                        paths.add(path);
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Not a vector drawable: " + vectorRes, e);
            }
        }

        private static float number(String value) {
            return value == null ? 0 : Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        }

        private static int color(Resources res, XmlResourceParser parser, String attr) {
            int id = parser.getAttributeResourceValue(ANDROID, attr, 0);
            if (id != 0) {
                return res.getColor(id, null);
            }
            String value = parser.getAttributeValue(ANDROID, attr);
            return value == null ? Color.TRANSPARENT : Color.parseColor(value);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            Matrix matrix = new Matrix();
            matrix.setScale(bounds.width() / mViewportWidth, bounds.height() / mViewportHeight);
            matrix.postTranslate(bounds.left, bounds.top);
            Path scaled = new Path();
            for (VFullPath path : paths) {
                path.path.transform(matrix, scaled);
                if (path.fillColor != Color.TRANSPARENT) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(path.fillColor);
                    canvas.drawPath(scaled, mPaint);
                }
                if (path.strokeColor != Color.TRANSPARENT && path.strokeWidth > 0) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(path.strokeWidth * bounds.width() / mViewportWidth);
                    mPaint.setColor(path.strokeColor);
                    canvas.drawPath(scaled, mPaint);
                }
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
