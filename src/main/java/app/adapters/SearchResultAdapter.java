/*
 * Lists search results from SongEntry items in item_result rows, each with a round cover image,
 * title, shortened like count, mm:ss duration and size in megabytes. Binding also writes the raw
 * id, image URL, duration and counts into the row's text views. The click handler, set up once per
 * holder, reads those texts back to call the activity's openPlaying. So every value the click
 * needs must be written during bind, or a recycled row would pass the previous song's data.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import app.favorite.model.SongEntry;

import piaf.music.online.dow.R;
import piaf.music.online.down.MainActivity;

public class SearchResultAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<SongEntry> results;

    public SearchResultAdapter(Context context, List<SongEntry> results) {
        this.context = context;
        this.results = results;
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView idView;
        public TextView thumbView;
        public TextView milisView;
        public TextView titleView;
        public TextView likeView;
        public TextView likerView;
        public TextView durationView;
        public TextView sizeView;
        public TextView sizerView;
        public ImageView imageView;

        public SearchResultViewHolder(View view) {
            super(view);
            idView = (TextView) view.findViewById(R.id.tx_id);
            thumbView = (TextView) view.findViewById(R.id.tx_thumb);
            milisView = (TextView) view.findViewById(R.id.tx_milis);
            titleView = (TextView) view.findViewById(R.id.tx_title);
            likeView = (TextView) view.findViewById(R.id.tx_like);
            likerView = (TextView) view.findViewById(R.id.tx_liker);
            durationView = (TextView) view.findViewById(R.id.tx_duration);
            sizeView = (TextView) view.findViewById(R.id.tx_size);
            sizerView = (TextView) view.findViewById(R.id.tx_sizer);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = idView.getText().toString();
                    String title = titleView.getText().toString();
                    String milis = milisView.getText().toString();
                    String size = sizerView.getText().toString();
                    String likers = likerView.getText().toString();
                    String thumb = thumbView.getText().toString();
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();
                    // Requires the adapter to have been built with a MainActivity context;
                    // otherwise this cast throws when a row is tapped.
                    MainActivity activity = (MainActivity) SearchResultAdapter.this.context;
                    activity.openPlaying(v, id,title,milis, size, likers, thumb, info);

                }
            });
        }
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_result, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        viewHolder.itemView.setTag(results.get(position));
        SongEntry song = results.get(position);
        viewHolder.idView.setText(String.valueOf(song.id));
        viewHolder.titleView.setText(song.title);
        viewHolder.thumbView.setText(song.image);
        viewHolder.milisView.setText(String.valueOf(song.duration));
        // The exact like count is kept as digits for the click handler; likeView below gets the
        // shortened form.
        viewHolder.likerView.setText(String.valueOf(song.love));
        Number number = song.love;
        char[] myChars = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int power;
        double numValues = numValue;
        String formatted = "";
        // Digits minus one, found from the base-10 logarithm: 1234 gives 3 and 2500000 gives 6.
        // For a count of 0, log10 is negative infinity, which casts to the smallest int, so it
        // lands in the plain branch.
        power = (int) Math.floor(Math.log10(numValues));
        // Picks which thousands group to name: powers 3 to 5 give 1 for "k", and 6 to 8 give 2 for
        // "M".
        int value = power / 3;
        // Counts under 1000 print whole, so 999 stays "999".
        if (power < 3 || value >= myChars.length) {
            DecimalFormat df = new DecimalFormat("#,##0");
            formatted = df.format(numValue);
        } else {
            DecimalFormat df = new DecimalFormat("#0.0");
            // Scales the count into the suffix's range with one decimal: 1234 becomes 1.234 and
            // shows "1.2k"; 2500000 shows "2.5M".
            numValues = numValues / Math.pow(10, value * 3);
            formatted = df.format(numValues) + myChars[value];
        }
        viewHolder.likeView.setText(formatted);
        long milliseconds = song.duration;
        // Whole minutes and seconds, whatever the time zone: 185000 ms shows "03:05", and an
        // hour and a half "90:00".
        String displayText = String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
        viewHolder.durationView.setText(displayText);
        // Raw byte size, as digits, for the click handler.
        viewHolder.sizerView.setText(String.valueOf(song.size));
        // Rounded up to one decimal of a mebibyte: 3145728 bytes shows exactly "3.0Mb", while
        // 3145729 shows "3.1Mb".
        BigDecimal result = new BigDecimal(song.size).divide(new BigDecimal(1048576), 1, RoundingMode.CEILING);
        viewHolder.sizeView.setText(result+"Mb");
        // Glide loads the image URL into the row, cropped to fill and then to a circle, and shows
        // the disc drawable until it arrives. Calling into on a recycled view replaces whatever
        // request that view had before.
        com.bumptech.glide.Glide
                .with(context)
                .load(song.image)
                .centerCrop()
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .placeholder(R.drawable.mini_icon_disc)
                .into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

}
