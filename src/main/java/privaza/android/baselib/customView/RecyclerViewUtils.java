package privaza.android.baselib.customView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.callback.ScrollListener;

/**
 * Scroll helpers for lists.
 */
public class RecyclerViewUtils {

    /**
     * Slides the toolbar view out while the list scrolls down and back in when it scrolls up; every
     * scroll is passed on to the listener, when there is one.
     */
    public static class ShowHideToolbarOnScrollingListener extends RecyclerView.OnScrollListener {

        private final View toolbar;
        private final ScrollListener listener;
        private boolean hidden;

        public ShowHideToolbarOnScrollingListener(View toolbar, ScrollListener listener) {
            this.toolbar = toolbar;
            this.listener = listener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (toolbar != null) {
                if (dy > 0 && !hidden) {
                    hidden = true;
                    toolbar.animate().translationY(-toolbar.getHeight()).setDuration(200).start();
                } else if (dy < 0 && hidden) {
                    hidden = false;
                    toolbar.animate().translationY(0).setDuration(200).start();
                }
            }
            if (listener != null)
                listener.onScrolled(recyclerView, dx, dy);
        }
    }
}
