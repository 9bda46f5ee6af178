/*
 * Moves a FrameLayout horizontally between left 0 and mMaxLeft by touch, keeping a shadow view's
 * right edge on the moved view's left edge. OnTouchEvent feeds events to a GestureDetector whose
 * listener starts a drag after 100 px of horizontal travel, sets ignore flags for wrong-direction
 * or out-of-range gestures, and starts animations on flings and taps. On ACTION_UP or
 * ACTION_CANCEL, onTouchUp settles the view at the nearer end. Animations run in mSliding,
 * reposted every 20 ms, and touch is refused while mAnimating is set.
 */
package org.chromium.content_shell;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.chromium.ui.gfx.DeviceDisplayInfo;

/**
 * Slides a view horizontally out and back by touch, moving a shadow along its left edge.
 */
public class ViewDragger{
    /**
     * Wraps the view to move; the class and canBeDrag are not final, so a subclass can override
     * canBeDrag to forbid dragging.
     */
    public static class ViewToDrag{
        public ViewToDrag(FrameLayout view_to_drag) {
            super();
            mDragView = view_to_drag;
        }

        public FrameLayout getView() {return mDragView;}
        public boolean canBeDrag() {return true;}

        FrameLayout mDragView;
    }

    public ViewDragger(Context context, ViewToDrag drag_target, FrameLayout left_shadow) {
        mContext = context;
        mViewToDrag = drag_target;
        mGestureDetector = new GestureDetector(mContext, new onGestureListener());
        mLeftShadow = left_shadow;

        DeviceDisplayInfo device_display_info = DeviceDisplayInfo.create(mContext);
        mScreenWidth = device_display_info.getWidthPixels();
        mScreenHeight = device_display_info.getHeightPixels();
        mDpiScale = (float)device_display_info.getDIPScale();
        // With a 1080 px wide screen, mMaxLeft is 864 and the standard speed is 4320 px/s, so a
        // full slide takes 200 ms.
        mMaxLeft = (int)(mScreenWidth * 0.8);
        mStandardVelocityX = mMaxLeft * 5;

        mDragView = mViewToDrag.getView();
    }

    public boolean OnTouchEvent(MotionEvent event) {
        // Dragging may be forbidden, but a slid-out view still takes touches so it can be brought
        // back.
        if(!mViewToDrag.canBeDrag() && !mViewIsSlideOut)
            return false;
        if(mAnimating)
            return false;

        // Once an ignore flag is set, the detector sees no more events until ACTION_UP or
        // ACTION_CANCEL clears the flags.
        if(IgnoreTouchEvent() == false)
            mGestureDetector.onTouchEvent(event);

        // Computed before onTouchUp clears mIsDragging, so the UP ending a drag still returns
        // true; a press outside the allowed range while slid out returns false.
        boolean just_ignore_this_touch_event = (mViewIsSlideOut && mIgnoreTouchForDownPointOutOfRange == false)
                                                    || mIsDragging;
        if(event.getAction()==(MotionEvent.ACTION_UP) || event.getAction()==(MotionEvent.ACTION_CANCEL)) {
            onTouchUp();
        }

        return just_ignore_this_touch_event;
    }

    class onGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // Before a drag starts, the gesture is classified by total displacement from the down
            // event; after that, each scroll just moves the view.
            if(mIsDragging==false) {
                int mdx = (int) (e2.getX() - e1.getX());
                int mdy = (int) (e2.getY() - e1.getY());

                // Mostly vertical gestures are dropped: dx 10, dy 30 gives 30 > 15 and 30 > 20.
                if(Math.abs(mdy) > Math.abs(mdx) * 3/2 && Math.abs(mdy)>20) {
                    // Miss Left Right Drag
                    mIgnoreTouchForMissDirection = true;
                    return false;
                }
                if(mdx>100 && mViewIsSlideOut) {
                    // When is activated, drag right is miss direction
                    mIgnoreTouchForMissDirection = true;
                    return false;
                }

                if(mdx<-100 && !mViewIsSlideOut) {
                    // When is not activated, drag left is miss direction
                    mIgnoreTouchForMissDirection = true;
                    return false;
                }
                // Travel before the threshold is not applied; the view moves only by the
                // increments that follow.
                if(Math.abs(mdx)>100)
                    mIsDragging = true;
                if(!mIsDragging) return false;
            }
            // GestureDetector gives distanceX as previous minus current x, so negating it yields
            // the rightward move.
            moveView((int) -distanceX);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // Flings under 800 px/s are left to onTouchUp; faster ones slide out only when in, and
            // restore only when out.
            if(Math.abs(velocityX)<800) return false;
            if(velocityX>0 && mViewIsSlideOut==false) {
                        animateSlideViewOut(velocityX);
            }
            if(velocityX<0 && mViewIsSlideOut==true) {
                        animateRestoreView(velocityX);
            }

            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // When slid out, a press starting left of mMaxLeft sets a flag that hides the rest of
            // the gesture from the detector.
            if(mViewIsSlideOut && e.getX()<mMaxLeft) {
                // When is activated, drag left point must be large then MaxLeft
                mIgnoreTouchForDownPointOutOfRange = true;
            }
            return false;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The detector handles the UP first, so this animation sets mAnimating and onTouchUp
            // then leaves the view alone.
            if(mViewIsSlideOut)
                animateRestoreView(-mStandardVelocityX);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {}

        @Override
        public void onShowPress(MotionEvent e) {}
    }

    /**
     * mStandardVelocityX is not recomputed here; it stays five times the width-based default.
     */
    public void SetMaxLeft(int max_left_position) {
        mMaxLeft = max_left_position;
    }

    public void SlideOut() {
        animateSlideViewOut(mStandardVelocityX);
    }

    public void SlideBack() {
        if(mViewIsSlideOut)
            animateRestoreView(-mStandardVelocityX);
        else {
            Log.i(TAG, "SlideBack(): already slide back");
        }
    }

    public void SetSlideEventListener(ViewSlideEventListener listener) {
        mListener = listener;
    }

    public static interface ViewSlideEventListener {
        public void OnSlideOut();
        public void OnSlideBack();
    }
    private ViewSlideEventListener mListener;

    /**
     * The drag and ignore flags clear on every UP or CANCEL, even when an animation is running.
     */
    private void onTouchUp() {
        mIsDragging = false;
        resetIgnoreFlags();

        if(mAnimating)
            return;

        int left = mDragView.getLeft();
        // A view at max left stays out, also when max left is under half the screen width.
        if(mDragView.getLeft() > mScreenWidth/2 || left == mMaxLeft)
            animateSlideViewOut(mStandardVelocityX);
        else
            animateRestoreView(-mStandardVelocityX);
    }

    private void animateRestoreView(float velocityX) {
        int left = mDragView.getLeft();
        int top = mDragView.getTop();

        // The state flag is cleared before the early return, so it is right even when the view is
        // already at 0.
        mViewIsSlideOut = false;
        Log.i(TAG, "animateRestoreView(): from="+left+" to=0");

        if(left==0)
            return;

        float final_velocity = velocityX;
        // Both values are negative; the clamp makes the speed at least the standard one.
        if(final_velocity>-mStandardVelocityX)
            final_velocity = -mStandardVelocityX;

        mAnimationXRange = -left;
        mAnimationXEnd = 0;
        mAnimationStartTime = System.currentTimeMillis();
        // Range and velocity are both negative, so the duration is positive: left 864 at -4320
        // px/s gives 200 ms.
        mAnimationTimeRange = (int)(mAnimationXRange*1000/final_velocity);

        mAnimating = true;

        mSlidingHandler.post(mSliding);
        if(mListener!=null)
            mListener.OnSlideBack();
    }

    private void animateSlideViewOut(float velocityX)
    {
        int left = mDragView.getLeft();
        int top = mDragView.getTop();
        mViewIsSlideOut = true;
        Log.i(TAG, "animateRestoreView(): from="+left+" to="+mMaxLeft+" v="+velocityX);

        // No animation and no listener call when the view is already out.
        if(left==mMaxLeft)
            return;

        float final_velocity = velocityX;
        if(final_velocity<mStandardVelocityX)
            final_velocity = mStandardVelocityX;

        mAnimationXRange = mMaxLeft-left;
        mAnimationXEnd = mMaxLeft;
        mAnimationStartTime = System.currentTimeMillis();
        // Left 300 to 864 at 4320 px/s: 564 * 1000 / 4320 = 130 ms.
        mAnimationTimeRange = (int)(mAnimationXRange*1000/final_velocity);

        mAnimating = true;

        mSlidingHandler.post(mSliding);
        if(mListener!=null)
            mListener.OnSlideOut();
    }

    private void moveView(int dx) {
        if(dx==0)
            return;
        Log.i(TAG, "moveView(): dx="+dx);

        int left = mDragView.getLeft() + dx;
        int top = mDragView.getTop();
        int bottom = mDragView.getBottom();

        // The position is clamped to [0, mMaxLeft]; the width is kept.
        if(left < 0) left = 0;
        if(left > mMaxLeft) left = mMaxLeft;
        int right = left + mDragView.getWidth();

        // layout() holds only until the parent's next layout pass, which places children from
        // their layout params; mSliding writes those params when an animation ends.
        mDragView.layout(left, top, right, bottom);

        moveLeftShadow(left);
    }

    private void moveLeftShadow(int left_offset) {
        int top = mLeftShadow.getTop();
        int bottom = mLeftShadow.getBottom();
        int right = left_offset;
        // At offset 0 the shadow sits entirely left of 0.
        int left = right - mLeftShadow.getWidth();
        mLeftShadow.layout(left, top, right, bottom);
    }

    private Runnable mSliding = new Runnable() {
        @Override
        public void run() {
            int new_x;

            long current_step_time = System.currentTimeMillis();
            // A duration that rounds to 0 ms lands here at once, so the interpolation never
            // divides by zero.
            if(current_step_time >= mAnimationStartTime+mAnimationTimeRange) {
                new_x = mAnimationXEnd;
                mAnimating = false;
            }
            else {
                // Linear from end minus range to end: end 864, range 564, 65 of 130 ms gives 300 +
                // 282 = 582.
                new_x = (int) ( mAnimationXEnd - mAnimationXRange +
                                mAnimationXRange*(current_step_time - mAnimationStartTime)/mAnimationTimeRange);
            }

            int right = new_x + mDragView.getWidth();

            mDragView.layout(new_x, mDragView.getTop(), right, mDragView.getBottom());
            moveLeftShadow(new_x);

            if(mAnimating==true)
                mSlidingHandler.postDelayed(mSliding, 20);
            else {
                // Keep the final position in the layout params
                FrameLayout.LayoutParams viewlp = (FrameLayout.LayoutParams)mDragView.getLayoutParams();
                // The casts require both views to sit in a FrameLayout.
                viewlp.leftMargin = new_x;
                // A moved view keeps the screen width, and -1 (MATCH_PARENT) restores filling at
                // 0.
                if(new_x!=0)
                    viewlp.width = mScreenWidth;
                else
                    viewlp.width = -1;
                mDragView.setLayoutParams(viewlp);

                FrameLayout.LayoutParams shadow_viewlp = (FrameLayout.LayoutParams)mLeftShadow.getLayoutParams();
                shadow_viewlp.leftMargin = new_x - mLeftShadow.getWidth();
                mLeftShadow.setLayoutParams(shadow_viewlp);
                return;
            }
        }
    };

    private boolean IgnoreTouchEvent() {
        return mIgnoreTouchForDownPointOutOfRange || mIgnoreTouchForMissDirection;
    }

    private void resetIgnoreFlags() {
        mIgnoreTouchForDownPointOutOfRange = false;
        mIgnoreTouchForMissDirection = false;
    }

    private Context mContext;
    private GestureDetector mGestureDetector;
    /**
     * The animation fields are set by the animate methods and read by mSliding on each step.
     */
    private int mAnimationXRange;
    private int mAnimationXEnd;
    private long mAnimationStartTime;
    private long mAnimationTimeRange;
    /**
     * Set when an animation starts, not when it ends.
     */
    private boolean mViewIsSlideOut = false;
    private boolean mIsDragging = false;
    private boolean mAnimating = false;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the dragger must be
     * built on a Looper thread.
     */
    private Handler mSlidingHandler = new Handler();
    private boolean mIgnoreTouchForDownPointOutOfRange = false;
    private boolean mIgnoreTouchForMissDirection = false;
    private FrameLayout mLeftShadow;
    private int mMaxLeft;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mDpiScale;
    private float mStandardVelocityX;

    private ViewToDrag mViewToDrag;
    private FrameLayout mDragView;

    private static final String TAG = "ViewDragger";
}
