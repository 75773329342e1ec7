/*
 * Shows FaveSong tracks in item_result rows with a circular cover, title, shortened like count,
 * mm:ss duration and megabyte size. onBindViewHolder also stores raw values as text in the row:
 * the id, image URL, duration in ms, exact like count and byte size. The listener each holder gets
 * at creation reads them back and hands them to the activity's openPlaying. A tapped row therefore
 * passes whatever its last bind wrote, so every such view must be set on each bind.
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

import app.favorite.model.FaveSong;

import piaf.music.online.dow.R;
import piaf.music.online.down.MainActivity;

public class SearchTrackAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<FaveSong> tracks;

    public SearchTrackAdapter(Context context, List<FaveSong> tracks) {
        this.context = context;
        this.tracks = tracks;
    }

    /**
     * These text views hold both what the user sees and the raw values the tap handler sends on.
     */
    public class SearchTrackViewHolder extends RecyclerView.ViewHolder {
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

        public SearchTrackViewHolder(View view) {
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
                    // Player summary built from the shown labels, for example "Format : MP3\nLike
                    // : 1.2k\nDuration : 01:01\n Size : 3.1Mb".
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();
                    // The adapter's context must be a MainActivity, or this cast throws on tap.
                    MainActivity activity = (MainActivity) SearchTrackAdapter.this.context;
                    activity.openPlaying(v, id,title,milis, size, likers, thumb, info);

                }
            });
        }
    }

    @Override
    public SearchTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_result, parent, false);
        return new SearchTrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTrackViewHolder viewHolder = (SearchTrackViewHolder) holder;
        viewHolder.itemView.setTag(tracks.get(position));
        FaveSong song = tracks.get(position);
        viewHolder.idView.setText(String.valueOf(song.id));
        viewHolder.titleView.setText(song.title);
        viewHolder.thumbView.setText(song.image);
        viewHolder.milisView.setText(String.valueOf(song.duration));
        viewHolder.likerView.setText(String.valueOf(song.love));
        // The like count is shortened with a one-letter suffix for each factor of 1000.
        Number number = song.love;
        char[] myChars = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int power;
        double numValues = numValue;
        String formatted = "";
        // Digits minus one: 45 gives 1 and 45000 gives 4. For zero, log10 is negative infinity,
        // whose int cast is the smallest int, so zero takes the plain branch and prints "0".
        power = (int) Math.floor(Math.log10(numValues));
        // Thousands group: 45000 gives 1, the index of "k".
        int value = power / 3;
        if (power < 3 || value >= myChars.length) {
            DecimalFormat df = new DecimalFormat("#,##0");
            // Below 1000 the count prints as it is, for example "45".
            formatted = df.format(numValue);
        } else {
            DecimalFormat df = new DecimalFormat("#0.0");
            // 45000 divided by 10^3 is 45.0, shown as "45.0k"; 1500000 becomes "1.5M".
            numValues = numValues / Math.pow(10, value * 3);
            formatted = df.format(numValues) + myChars[value];
        }
        viewHolder.likeView.setText(formatted);
        long milliseconds = song.duration;
        // Whole minutes and seconds, whatever the time zone: 61000 ms gives "01:01", and an hour
        // and a half "90:00".
        String displayText = String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
        viewHolder.durationView.setText(displayText);
        // Exact byte count, read back by the tap handler as the size argument.
        viewHolder.sizerView.setText(String.valueOf(song.size));
        // Bytes divided by 1048576, rounded up to one decimal: 10000000 gives 9.536… and shows
        // "9.6Mb".
        BigDecimal result = new BigDecimal(song.size).divide(new BigDecimal(1048576), 1, RoundingMode.CEILING);
        viewHolder.sizeView.setText(result+"Mb");
        // Glide fetches the image URL, fills the view and circle-crops the image, showing the disc
        // drawable meanwhile. A new into call on a recycled view drops that view's earlier
        // request.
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
        return tracks.size();
    }

}
