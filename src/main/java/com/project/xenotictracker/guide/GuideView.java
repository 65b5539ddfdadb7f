package com.project.xenotictracker.guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.project.xenotictracker.event.SkipGuide;
import com.project.xenotictracker.guide.config.DismissType;
import com.project.xenotictracker.guide.config.Gravity;
import com.project.xenotictracker.guide.listener.GuideListener;

import org.greenrobot.eventbus.EventBus;

/**
 * One step of a guided tour: a full-window overlay, added over the activity's decor view, that
 * dims everything except a frame around the target view and shows a {@link GuideMessageView}
 * next to it. It takes every touch while shown, so the screen beneath can't be used.
 * <p>
 * A tap dismisses it according to the {@link DismissType}: anywhere; outside the target; on the
 * target; on the target or the message box (outsideTargetAndMessage); selfView has no tap area, so
 * only the skip button closes it. Every dismissal, the skip button's included, removes the overlay
 * and then calls {@link GuideListener#onDismiss(View)} with the target, once.
 * <p>
 * The skip button sets {@link GuideMessageView#unGuide}, posts {@link SkipGuide} on the default
 * EventBus, calls {@link BtnListener#onDismiss(View)} with the button, then dismisses. It does
 * nothing once the overlay is dismissed.
 */
public class GuideView extends FrameLayout {

    private static final int DIM_COLOR = 0xB3000000;
    private static final int HOLE_PADDING_DP = 4;
    private static final int MESSAGE_MARGIN_DP = 16;

    private final View target;
    private final GuideMessageView mMessageView;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final GuideListener guideListener;
    private final BtnListener btnListener;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The target's bounds in this view's coordinates, widened by the hole padding; empty while
     * the target is missing or not laid out.
     */
    private final RectF targetRect = new RectF();
    private final int holePadding;
    private final int messageMargin;
    private boolean dismissed;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The target may be laid out (or move) after the overlay; follow it.
            if (updateTargetRect()) {
                requestLayout();
                invalidate();
            }
        }
    };

    private GuideView(Context context, Builder builder) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        holePadding = Math.round(HOLE_PADDING_DP * density);
        messageMargin = Math.round(MESSAGE_MARGIN_DP * density);
        target = builder.targetView;
        gravity = builder.gravity == null ? Gravity.auto : builder.gravity;
        dismissType = builder.dismissType == null ? DismissType.anywhere : builder.dismissType;
        guideListener = builder.guideListener;
        btnListener = builder.btnListener;

        setWillNotDraw(false);
        dimPaint.setColor(DIM_COLOR);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);

        mMessageView = new GuideMessageView(context);
        mMessageView.setTitle(builder.title);
        mMessageView.setContentText(builder.contentText);
        if (builder.titleTextSize > 0)
            mMessageView.setTitleTextSize(builder.titleTextSize);
        if (builder.contentTextSize > 0)
            mMessageView.setContentTextSize(builder.contentTextSize);
        mMessageView.getBtn_skip().setOnClickListener(v -> {
            if (dismissed)
                return;
            GuideMessageView.unGuide = true;
            EventBus.getDefault().post(new SkipGuide());
            if (btnListener != null)
                btnListener.onDismiss(v);
            dismiss();
        });
        addView(mMessageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public GuideMessageView getmMessageView() {
        return mMessageView;
    }

    /**
     * Adds the overlay over the decor view of the activity behind the context, or, when the context
     * is not an activity's, over the target's root view. Shows nothing when neither exists.
     */
    public GuideView show() {
        ViewGroup root = null;
        Activity activity = findActivity(getContext());
        if (activity != null && activity.getWindow() != null) {
            root = (ViewGroup) activity.getWindow().getDecorView();
        } else if (target != null && target.getRootView() instanceof ViewGroup) {
            root = (ViewGroup) target.getRootView();
        }
        if (root != null && getParent() == null && !dismissed) {
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    /**
     * Removes the overlay and tells the guide listener; later calls do nothing.
     */
    public void dismiss() {
        if (dismissed)
            return;
        dismissed = true;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
        if (guideListener != null)
            guideListener.onDismiss(target);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (updateTargetRect())
            invalidate();
        placeMessage(right - left, bottom - top);
    }

    /**
     * Returns whether the rectangle changed.
     */
    private boolean updateTargetRect() {
        float l = 0, t = 0, r = 0, b = 0;
        if (target != null && target.isShown() && target.getWidth() > 0 && target.getHeight() > 0) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationOnScreen(targetLocation);
            getLocationOnScreen(ownLocation);
            l = targetLocation[0] - ownLocation[0] - holePadding;
            t = targetLocation[1] - ownLocation[1] - holePadding;
            r = l + target.getWidth() + 2 * holePadding;
            b = t + target.getHeight() + 2 * holePadding;
        }
        if (targetRect.left == l && targetRect.top == t && targetRect.right == r && targetRect.bottom == b)
            return false;
        targetRect.set(l, t, r, b);
        return true;
    }

    /**
     * Below the target when it fits there or there is more room below, otherwise above; centred on
     * the target (Gravity.auto) or on the screen (Gravity.center), kept inside the margins. With no
     * target the box is centred.
     */
    private void placeMessage(int width, int height) {
        int w = mMessageView.getMeasuredWidth();
        int h = mMessageView.getMeasuredHeight();
        int x;
        int y;
        if (targetRect.isEmpty()) {
            x = (width - w) / 2;
            y = (height - h) / 2;
        } else {
            if (gravity == Gravity.center)
                x = (width - w) / 2;
            else
                x = Math.round(targetRect.centerX() - w / 2f);
            float below = height - targetRect.bottom;
            float above = targetRect.top;
            if (below >= h + 2 * messageMargin || below >= above)
                y = Math.round(targetRect.bottom + messageMargin);
            else
                y = Math.round(targetRect.top - messageMargin - h);
        }
        x = Math.max(messageMargin, Math.min(x, width - w - messageMargin));
        y = Math.max(messageMargin, Math.min(y, height - h - messageMargin));
        mMessageView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (targetRect.isEmpty()) {
            canvas.drawRect(0, 0, w, h, dimPaint);
            return;
        }
        canvas.drawRect(0, 0, w, targetRect.top, dimPaint);
        canvas.drawRect(0, targetRect.bottom, w, h, dimPaint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect.right, targetRect.top, w, targetRect.bottom, dimPaint);
        canvas.drawRect(targetRect, framePaint);
    }

    /**
     * Consumes every touch; the decision is taken when the finger lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dismissed) {
            float x = event.getX();
            float y = event.getY();
            boolean onTarget = targetRect.contains(x, y);
            boolean onMessage = x >= mMessageView.getLeft() && x < mMessageView.getRight()
                    && y >= mMessageView.getTop() && y < mMessageView.getBottom();
            boolean dismiss;
            switch (dismissType) {
                case outside:
                    dismiss = !onTarget;
                    break;
                case targetView:
                    dismiss = onTarget;
                    break;
                case outsideTargetAndMessage:
                    dismiss = onTarget || onMessage;
                    break;
                case selfView:
                    dismiss = false;
                    break;
                case anywhere:
                default:
                    dismiss = true;
                    break;
            }
            if (dismiss) {
                performClick();
                dismiss();
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private Gravity gravity;
        private DismissType dismissType;
        private int titleTextSize;
        private int contentTextSize;
        private GuideListener guideListener;
        private BtnListener btnListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        /**
         * Sizes are in sp; 0 keeps the message box's default.
         */
        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public Builder setBtnListener(BtnListener btnListener) {
            this.btnListener = btnListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
