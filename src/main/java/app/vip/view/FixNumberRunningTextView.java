package app.vip.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shows a number by running it up from 0 in one second, with the fixed count of decimals the given
 * text has ("12.50" runs as 0.00 ... 12.50). Text that is no number is shown as it is.
 */
public class FixNumberRunningTextView extends AppCompatTextView {

    private static final long DURATION = 1000;

    private String content;
    private ValueAnimator animator;

    public FixNumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(final String content) {
        if (animator != null) {
            // Stops a running animation so that its frames cannot overwrite the new text.
            animator.cancel();
        }
        // The same value again is shown without running.
        boolean changed = !TextUtils.equals(content, this.content);
        this.content = content;
        final BigDecimal target;
        try {
            // BigDecimal throws on null and on text that is not a number; both are shown as given.
            target = new BigDecimal(content);
        } catch (RuntimeException e) {
            setText(content);
            return;
        }
        if (!changed) {
            setText(content);
            return;
        }
        // A negative scale, as from "1E+3", is shown with no decimals.
        final int scale = Math.max(target.scale(), 0);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // DOWN keeps each frame at or below the target: at fraction 0.5, "12.50" shows
                // 6.25. The last frame shows the text itself, as given.
                setText(fraction >= 1f ? content : target.multiply(new BigDecimal(fraction))
                        .setScale(scale, RoundingMode.DOWN).toPlainString());
            }
        });
        animator.start();
    }
}
