/*
 * Lets a SearchFragment's isLoading flag be cleared wherever a Runnable is accepted; it keeps only
 * the fragment reference.
 */
package app.playing.listener;

import piaf.music.online.down.ui.SearchFragment;

/**
 * Clears the search fragment's loading flag.
 */
public class SearchStopper implements Runnable {

    public final SearchFragment sf;

    public SearchStopper(SearchFragment sf) {
        this.sf = sf;
    }

    @Override
    public void run() {
        sf.isLoading = false;
    }
}
