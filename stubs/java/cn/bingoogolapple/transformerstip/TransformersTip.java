/*
 * Small replacement for the pop-up tip library cn.bingoogolapple.transformerstip (not served): a PopupWindow
 * that shows a layout in a rounded bubble with a shadow and an arrow towards its anchor view. Only the
 * members the app calls. The gravity bits, as the app passes them: tip 0x80 above the anchor (else below
 * it), 0x01 its left edge at the anchor's left (0x02 right at right, else centred); arrow 0x100 on the
 * bubble's bottom edge (else on its top), 0x10 near the bubble's right end (0x01 near its left end, else
 * centred), then moved by the arrow's X offset.
 */
package cn.bingoogolapple.transformerstip;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class TransformersTip extends PopupWindow {

    private final View anchorView;
    private final FrameLayout bubble;
    private int arrowGravity = 0x100;
    private int tipGravity = 0x80;
    private int bgColor = Color.WHITE;
    private int shadowColor = 0x33000000;
    private int arrowHeight = dp(6);
    private int radius = dp(4);
    private int shadowSize = dp(4);
    private int arrowOffsetX;
    private int arrowOffsetY;
    private int tipOffsetX;
    private int tipOffsetY;
    private boolean backgroundDim;
    private boolean placing;

    public TransformersTip(View anchorView, int layoutId) {
        super(anchorView.getContext());
        this.anchorView = anchorView;
        bubble = new FrameLayout(anchorView.getContext());
        View containerView = LayoutInflater.from(anchorView.getContext()).inflate(layoutId, bubble, false);
        bubble.addView(containerView);
        setContentView(bubble);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        initView(containerView);
    }

    /** Fills the tip's views. */
    protected abstract void initView(View containerView);

    public TransformersTip setArrowGravity(int arrowGravity) {
        this.arrowGravity = arrowGravity;
        return this;
    }

    public TransformersTip setTipGravity(int tipGravity) {
        this.tipGravity = tipGravity;
        return this;
    }

    public TransformersTip setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TransformersTip setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public TransformersTip setArrowHeightDp(int dp) {
        arrowHeight = dp(dp);
        return this;
    }

    public TransformersTip setRadiusDp(int dp) {
        radius = dp(dp);
        return this;
    }

    public TransformersTip setShadowSizeDp(int dp) {
        shadowSize = dp(dp);
        return this;
    }

    public TransformersTip setArrowOffsetXDp(int dp) {
        arrowOffsetX = dp(dp);
        return this;
    }

    public TransformersTip setArrowOffsetYDp(int dp) {
        arrowOffsetY = dp(dp);
        return this;
    }

    public TransformersTip setTipOffsetXDp(int dp) {
        tipOffsetX = dp(dp);
        return this;
    }

    public TransformersTip setTipOffsetYDp(int dp) {
        tipOffsetY = dp(dp);
        return this;
    }

    public TransformersTip setBackgroundDimEnabled(boolean enabled) {
        backgroundDim = enabled;
        return this;
    }

    public TransformersTip setDismissOnTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        return this;
    }

    /** Shows the tip by its anchor. */
    public TransformersTip show() {
        boolean arrowAtBottom = (arrowGravity & 0x100) != 0;
        bubble.setBackground(new Bubble());
        bubble.setPadding(shadowSize, shadowSize + (arrowAtBottom ? 0 : arrowHeight),
                shadowSize, shadowSize + (arrowAtBottom ? arrowHeight : 0));
        place();
        if (backgroundDim) {
            View root = bubble.getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.4f;
            ((WindowManager) anchorView.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).updateViewLayout(root, params);
        }
        return this;
    }

    /** A width set while the tip shows places it again. */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        if (isShowing() && !placing) {   // update() sets the width too
            placing = true;
            place();
            placing = false;
        }
    }

    public void dismissTip() {
        if (isShowing()) {
            dismiss();
        }
    }

    private void place() {
        int screenHeight = anchorView.getResources().getDisplayMetrics().heightPixels;
        bubble.measure(getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        int[] anchor = new int[2];
        anchorView.getLocationOnScreen(anchor);
        int x = (tipGravity & 0x01) != 0 ? anchor[0]
                : (tipGravity & 0x02) != 0 ? anchor[0] + anchorView.getWidth() - width
                : anchor[0] + (anchorView.getWidth() - width) / 2;
        int y = (tipGravity & 0x80) != 0 ? anchor[1] - height : anchor[1] + anchorView.getHeight();
        if (isShowing()) {
            update(x + tipOffsetX, y + tipOffsetY, width, height);
        } else {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, x + tipOffsetX, y + tipOffsetY);
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                android.content.res.Resources.getSystem().getDisplayMetrics());
    }

    /** The bubble: a rounded box with its shadow and an arrow on one edge. */
    private class Bubble extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            boolean bottom = (arrowGravity & 0x100) != 0;
            RectF box = new RectF(bounds.left + shadowSize, bounds.top + shadowSize + (bottom ? 0 : arrowHeight),
                    bounds.right - shadowSize, bounds.bottom - shadowSize - (bottom ? arrowHeight : 0));
            float arrowX = (arrowGravity & 0x10) != 0 ? box.right - radius - arrowHeight
                    : (arrowGravity & 0x01) != 0 ? box.left + radius + arrowHeight : box.centerX();
            arrowX += arrowOffsetX;
            float edge = bottom ? box.bottom : box.top;
            float tip = (bottom ? edge + arrowHeight : edge - arrowHeight) + arrowOffsetY;
            Path path = new Path();
            path.addRoundRect(box, radius, radius, Path.Direction.CW);
            path.moveTo(arrowX - arrowHeight, edge);
            path.lineTo(arrowX, tip);
            path.lineTo(arrowX + arrowHeight, edge);
            path.close();
            paint.setColor(bgColor);
            paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
