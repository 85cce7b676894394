/*
 * Builds the footer view shown below a list and switches its look among idle, loading and ended
 * states. The constructor inflates the layout, looks up the progress bar and the text view, and
 * reads the two messages once. setState then toggles those child views, and the delayed overload
 * posts the same call onto the footer's message queue. The current state is kept in mState, so a
 * repeated call with the same state does nothing.
 */
package com.norsavan.yami.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavan.yami.R;

public class LoadingFooter {
    private static final String TAG = "LoadingFooter";

    /**
     * Idle has no case of its own and falls to the default branch, which hides the whole footer;
     * NoMoreContent keeps the footer laid out but shows neither text nor progress.
     */
    public static enum State {
        Idle, TheEnd, Loading, EMPTY, NoMoreContent
    }

    protected State mState = State.Idle;

    protected View mLoadingFooter;
    private ProgressBar mProgress;

    protected TextView mLoadingText;

    private String noMoreString;
    private String emptyString;
    /**
     * Read from the platform's short animation time, in milliseconds, and used as the length of
     * the text fade-in.
     */
    private long mAnimationDuration;

    public LoadingFooter(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        noMoreString = context.getResources().getString(R.string.comment_nomore);
        emptyString = context.getResources().getString(R.string.comment_empty);
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks on the footer
            }
        });

        mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.progressBar);
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.textView);
        mAnimationDuration = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // mState already starts as Idle, so this call returns at the equality check and leaves the
        // inflated view as the layout defines it.
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }
    
    /**
     * The change is posted to the footer view and runs on the UI thread after delay milliseconds.
     * The posted call is never cancelled, so it can undo a direct setState made before it fires.
     * The log line reports the request, not the applied state.
     */
    public void setState(final State state, long delay) {
        Log.d(TAG, "set state as " + state);
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    /**
     * The NewApi suppression covers animate().withLayer(), which lint flags on lower API levels.
     */
    @SuppressLint("NewApi")
	public void setState(State status) {
        Log.d(TAG, "set state as " + status);
        // A repeated state is a no-op, which also skips the visibility reset below.
        if (mState == status) {
            return;
        }
        mState = status;

        // Made visible first, so each shown branch only has to set its children; the default
        // branch undoes this.
        mLoadingFooter.setVisibility(View.VISIBLE);
        switch (status) {
            case Loading:
                mLoadingText.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                mLoadingText.setText(noMoreString);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.animate().withLayer().alpha(1.0f).setDuration(mAnimationDuration);
                mProgress.setVisibility(View.GONE);
                break;
            case EMPTY:
                mLoadingText.setText(emptyString);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.animate().withLayer().alpha(1.0f).setDuration(mAnimationDuration);
                mProgress.setVisibility(View.GONE);
                break;
            case NoMoreContent:
            	mLoadingText.setText("");
            	mLoadingText.setVisibility(View.INVISIBLE);
            	mProgress.setVisibility(View.GONE);
            	break;
            default:
            	mLoadingFooter.setVisibility(View.GONE);
            break;
        }
    }
}
