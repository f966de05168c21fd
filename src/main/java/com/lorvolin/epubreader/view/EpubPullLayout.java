/*
 * A vertical layout that puts a bookmark header above a full-size ViewPagerSlide and turns a
 * downward pull on the page into adding or removing a bookmark through RenderController.
 * onInterceptTouchEvent decides when a mostly vertical downward drag begins. onTouchEvent then
 * converts finger travel into a negative scroll that reveals the header and switches the hint text
 * and arrow. On release, it toggles the bookmark if the pull went past the threshold and hands the
 * scroll back to SmoothScrollRunnable. The header sits off-screen because the top padding is minus
 * its height. Touches are left to the pager while the controller reports text selection or the
 * layout is blocked.
 */
package com.lorvolin.epubreader.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;

public class EpubPullLayout extends LinearLayout {
    /**
     * Hint states as the code uses them: HINT_LOW (0) is set once the pull passes the threshold,
     * and releasing then toggles the bookmark. HINT_EXCEED (1) is set while the pull is at or
     * under the threshold. HINT_NONE is the idle state.
     */
    private static final int HINT_EXCEED = 1;
    private static final int HINT_LOW = 0;
    private static final int HINT_NONE = 2;
    /**
     * Compared with the scroll value after the decay division, not with finger travel, so 120
     * scroll pixels needs about 360 pixels of finger movement.
     */
    private static final int MIN_PULL_EVENT_SCROLL_THRESHOLD_PIXEL = 120;
    /**
     * Finger travel is divided by this before scrolling, which makes the header follow the finger
     * at a third of its speed.
     */
    private static final int PULL_EVENT_DECAY_RATE = 3;
    private RotateAnimation downAnimation;
    private boolean dragging;
    private ImageView flagView;
    private float lastY;
    private RotateAnimation upAnimation;
    private ViewPagerSlide pager;
    private float downX;
    private float downY;
    private View header;
    private ImageView arrowView;
    private TextView noticeView;
    /**
     * Kept so that a new release can stop an animation that is still running before starting
     * another.
     */
    private SmoothScrollRunnable scrollRunnable;
    /**
     * Last hint passed to updateHint; the release branch of onTouchEvent reads it before resetting
     * it.
     */
    private int state;
    /**
     * Checked only in onTouchEvent; interception does not look at it.
     */
    private boolean enabled;
    private boolean blocked;
    /**
     * Refreshed from the controller on each intercept call and reused by onTouchEvent.
     */
    private boolean selecting;
    /**
     * Only decides whether scrollContent shows and hides the header.
     */
    private boolean hintEnabled;
    private RenderController renderController;

    public EpubPullLayout(Context context) {
        super(context);

        dragging = false;
        selecting = false;
        state = HINT_NONE;
        enabled = true;
        blocked = false;
        hintEnabled = true;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflated without a parent; its layout params come from the addView call further down.
        this.header = LayoutInflater.from(context).inflate(R.layout.reader_bookmark_label_header, null);
        this.header.setBackgroundColor(Color.parseColor("#b0ffffff"));
        // Stays hidden until scrollContent sees a negative scroll.
        this.header.setVisibility(View.INVISIBLE);

        arrowView = this.header.findViewById(R.id.arrow);
        flagView = this.header.findViewById(R.id.flag);
        noticeView = this.header.findViewById(R.id.notice);

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Both rotations turn the arrow about its centre. fillAfter keeps the final angle, and the
        // started animation stays attached to the arrow, so updateHint can compare getAnimation()
        // to tell which way the arrow points.
        this.upAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.upAnimation.setInterpolator(linearInterpolator);
        this.upAnimation.setDuration(150);
        this.upAnimation.setFillAfter(true);

        this.downAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.downAnimation.setInterpolator(linearInterpolator);
        this.downAnimation.setDuration(150);
        this.downAnimation.setFillAfter(true);

        this.pager = new ViewPagerSlide(context);
        addView(this.pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts the header before the pager in the vertical order. The 140 height is
        // replaced straight away by updateHeaderPadding.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 140));
        updateHeaderPadding();
    }

    /**
     * Stores the new state and, when the controller has a current page, shows the hint for it. A
     * marked page gets the delete texts and an unmarked page gets the add texts. Any other state
     * only resets the arrow.
     */
    private void updateHint(int state1) {
        this.state = state1;

        switch (this.state) {
            // Past the threshold: the text says release, and the flag icons are the reverse of
            // those in the pull state.
            case 0:
                if (this.renderController != null && this.renderController.getLoopPageInfoBuffer() != null
                        && this.renderController.getLoopPageInfoBuffer().getCurrent() != null) {
                    if (this.renderController.getLoopPageInfoBuffer().getCurrent().isMarked()) {
                        this.noticeView.setText(R.string.reader_release_to_deletebookmark);
                        this.flagView.setImageResource(R.drawable.reading__shared__bookmark);
                    } else {
                        this.noticeView.setText(R.string.reader_release_to_addbookmark);
                        this.flagView.setImageResource(R.drawable.reading__shared__bookmark_highlight);
                    }

                    // The up rotation starts only when the arrow is at rest or pointing down, so
                    // repeated move events past the threshold do not restart it.
                    if (this.arrowView.getAnimation() == null || this.downAnimation == this.arrowView.getAnimation()) {
                        this.arrowView.startAnimation(this.upAnimation);
                    }
                }
                return;
            case 1:
                if (this.renderController != null && this.renderController.getLoopPageInfoBuffer() != null
                        && this.renderController.getLoopPageInfoBuffer().getCurrent() != null) {
                    if (this.renderController.getLoopPageInfoBuffer().getCurrent().isMarked()) {
                        this.noticeView.setText(R.string.reader_pull_to_deletebookmark);
                        this.flagView.setImageResource(R.drawable.reading__shared__bookmark_highlight);
                    } else {
                        this.noticeView.setText(R.string.reader_pull_to_addbookmark);
                        this.flagView.setImageResource(R.drawable.reading__shared__bookmark);
                    }

                    // The arrow rotates back only if it is currently pointing up.
                    if (this.upAnimation == this.arrowView.getAnimation()) {
                        this.arrowView.startAnimation(this.downAnimation);
                    }
                }
                return;
            default:
                // Clearing the animation returns the arrow to its unrotated position.
                this.arrowView.clearAnimation();
        }
    }

    public final ViewPagerSlide getViewPager() {
        return this.pager;
    }

    public final boolean isBlocked() {
        return this.blocked;
    }

    /**
     * The header height is 320 * 1.2 = 384, and the top padding is set to -384, which places the
     * header entirely above the visible area. Because scrollContent stops at -320, at most 320 of
     * the header's 384 pixels ever show.
     */
    protected final void updateHeaderPadding() {
        int headerHeight = (int) (320 * 1.2F);
        int paddingLeft = this.getPaddingLeft();
        this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        LayoutParams layoutParams = (LayoutParams) this.header.getLayoutParams();
        layoutParams.height = headerHeight;
        this.header.requestLayout();
        // a negative top padding keeps the header above the visible area
        this.setPadding(paddingLeft, -headerHeight, paddingRight, paddingBottom);
    }

    public final void setRenderController(RenderController controller) {
        this.renderController = controller;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clamps to [-320, 320], so a request of -500 scrolls to -320. Header visibility follows only
     * negative or zero values; positive values leave it unchanged.
     */
    protected final void scrollContent(int value) {
        int y = Math.min(320, Math.max(-320, value));
        if (this.hintEnabled) {
            if (y < 0) {
                this.header.setVisibility(View.VISIBLE);
            } else if (y > 0) {
            } else {
                this.header.setVisibility(View.INVISIBLE);
            }
        }

        // A negative scroll moves the content down and brings the header into view.
        this.scrollTo(0, y);
    }

    public final void setPullDownEnabled(boolean value) {
        this.enabled = value;
    }

    public final void setPullUpEnabled(boolean value) {
        this.hintEnabled = value;
    }

    public final void setBlocked(boolean value) {
        this.blocked = value;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.renderController != null) {
            if (this.renderController.isSelectingState()) {
                this.selecting = true;
            } else {
                this.selecting = false;
            }
        }

        // Returning false leaves the touch to the children, so text selection and page swipes keep
        // working.
        if (this.selecting) {
            return false;
        } else if (this.blocked) {
            return false;
        } else {
            int action = ev.getAction();
            // UP and CANCEL end any drag without intercepting.
            if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                // Once a drag has started, every later event is intercepted so that onTouchEvent
                // receives it.
                if (action != MotionEvent.ACTION_DOWN && this.dragging) {
                    return true;
                }

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        this.dragging = false;
                        // downY anchors the pull distance in onTouchEvent, and downX anchors the
                        // sideways check. lastY stays equal to downY until a drag starts.
                        this.downY = ev.getY();
                        this.lastY = this.downY;
                        this.downX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        this.dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float nowY = ev.getY();
                        float nowX = ev.getX();
                        float diffY = nowY - this.lastY;
                        float diffX = nowX - this.downX;
                        float absDiffY = Math.abs(diffY);
                        float absDiffX = Math.abs(diffX);
                        // A drag starts only after a downward move larger than the touch slop with
                        // at most 8 pixels of sideways drift. With a slop of 24, moving 30 pixels
                        // down and 5 across starts it, but 30 down and 10 across does not.
                        if (absDiffY > (float) ViewConfiguration.get(this.getContext()).getScaledTouchSlop() && diffY >= 1.0F && absDiffX <= 8.0F && !this.dragging) {
                            this.lastY = nowY;
                            this.dragging = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        this.dragging = false;
                }

                // Returning true on the move that starts the drag takes the gesture away from the
                // pager from that event on.
                return this.dragging;
            } else {
                this.dragging = false;
                return false;
            }
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The padding is recomputed and the pager is given the full new height, so it fills the
        // visible area below the hidden header.
        this.updateHeaderPadding();
        LayoutParams layoutParams = (LayoutParams) this.pager.getLayoutParams();
        layoutParams.height = h;
        this.pager.requestLayout();
        // Kind 2 of RecordTask calls requestLayout on this layout; posting it makes the relayout
        // run after the current size pass.
        this.post(new RecordTask(this, 2));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (this.selecting) {
            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastY = ev.getY();
                    this.downY = ev.getY();
                    // Claiming the down event is what lets later move and up events reach this
                    // method.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release is handled only for a drag that this layout started and that is
                    // still allowed; otherwise the event is declined.
                    if (this.dragging && this.enabled && !this.blocked) {
                        this.dragging = false;
                        if (this.scrollRunnable != null) {
                            this.scrollRunnable.stop();
                        }

                        int y = this.getScrollY();
                        // The scroll animates from its current value back to 0. When it is already
                        // 0, nothing is posted.
                        if (y != 0) {
                            this.scrollRunnable = new SmoothScrollRunnable(this, y);
                            this.post(this.scrollRunnable);
                        }

                        // The state is read before updateHint(HINT_NONE) clears it. HINT_LOW means
                        // the pull passed the threshold, so the bookmark is added or removed.
                        if (state == HINT_LOW && renderController != null && renderController.getLoopPageInfoBuffer() != null
                                && renderController.getLoopPageInfoBuffer().getCurrent() != null) {
                            if (renderController.getLoopPageInfoBuffer().getCurrent().isMarked()) {
                                this.renderController.cancelBookMark();
                            } else {
                                this.renderController.addBookMark();
                            }
                        }

                        this.updateHint(HINT_NONE);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (this.dragging && this.enabled && !this.blocked) {
                        float nowY = ev.getY();
                        // Upward travel past the starting point is cut to 0. A finger 450 pixels
                        // below downY gives -450 / 3 = -150, which is past 120 and so sets
                        // HINT_LOW. At 300 pixels the result is -100, which sets HINT_EXCEED.
                        float deltaY = Math.min(this.downY - nowY, 0.0F);
                        this.lastY = nowY;
                        int y = Math.round(deltaY / (float) PULL_EVENT_DECAY_RATE);
                        this.scrollContent(y);
                        if (y != 0) {
                            Math.abs(y);

                            if (MIN_PULL_EVENT_SCROLL_THRESHOLD_PIXEL >= Math.abs(y)) {
                                this.updateHint(HINT_EXCEED);
                            } else if (MIN_PULL_EVENT_SCROLL_THRESHOLD_PIXEL < Math.abs(y)) {
                                this.updateHint(HINT_LOW);
                            }
                        }
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
