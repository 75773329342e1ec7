/*
 * Shows a list of genre entries as rows of item_genres, with one title per row taken from each
 * entry's name. Each bind tags the row with its entry and gives it a new GenreClickListener. That
 * listener holds this adapter and the entry, so a tap can reach both the adapter's context and the
 * genre's query.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.favorite.model.SongSource;

import piaf.music.online.dow.R;

public class GenreAdapter extends RecyclerView.Adapter {

  public Context context;
  public List<SongSource> genres;

  public GenreAdapter(Context context, List<SongSource> genres) {
    this.context = context;
    this.genres = genres;
  }

  public class GenreViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public GenreViewHolder(View view) {
      super(view);
      // The title view is looked up once per holder, so binding only has to set its text.
      nameView = (TextView) view.findViewById(R.id.title);
    }
  }

  public GenreAdapter.GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genres, parent, false);
    return new GenreViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    GenreViewHolder viewHolder = (GenreViewHolder) holder;
    // The tag is the entry at this position, and it is set again each time a recycled row is
    // bound.
    viewHolder.itemView.setTag(genres.get(position));

    final SongSource genre = genres.get(position);
    viewHolder.nameView.setText(genre.name);
    viewHolder.itemView.setOnClickListener(new GenreClickListener(this, genre));
  }

  @Override
  public int getItemCount() {
    return genres.size();
  }
}
