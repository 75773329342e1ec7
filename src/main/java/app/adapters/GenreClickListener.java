/*
 * On a genre row tap, stores "&genres=" plus the genre's query on the activity, for example
 * "&genres=rock", and only then opens the search destination. The adapter's context must be a
 * MainActivity, or the cast throws.
 */
package app.adapters;

import android.view.View;

import androidx.navigation.Navigation;

import app.favorite.model.SongSource;

import piaf.music.online.dow.R;
import piaf.music.online.down.MainActivity;

public class GenreClickListener implements View.OnClickListener {

  public final GenreAdapter adapter;
  public final SongSource genre;

  public GenreClickListener(GenreAdapter adapter, SongSource genre) {
    this.adapter = adapter;
    this.genre = genre;
  }

  @Override
  public void onClick(View view) {
    ((MainActivity) adapter.context).searchQuery = "&genres=" + genre.query;
    Navigation.findNavController(view).navigate(R.id.navigation_search);
  }
}
