/*
 * Lists downloaded songs from DownloadInfo entries in item_local rows. Binding writes both display
 * text and raw values into the row's text views. The row's click handler later reads those texts
 * back and passes them to the activity's openPlaying, with a summary built from the display texts.
 * The texts are therefore the only link between a row and its song, and they reflect the latest
 * bind of a recycled holder.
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

import app.favorite.model.DownloadInfo;

import piaf.music.online.dow.R;
import piaf.music.online.down.MainActivity;

public class LocalSongAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<DownloadInfo> items;

    public LocalSongAdapter(Context context, List<DownloadInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The holder's text views double as storage: the path, the duration in milliseconds and the
     * raw byte size go in alongside the formatted labels, and the click handler reads them back.
     */
    public class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView idView;
        public TextView thumbView;
        public TextView milisView;
        public TextView titleView;
        public TextView likeView;
        public TextView likerView;
        public TextView durationView;
        public TextView sizeView;
        public TextView sizerView;

        public LocalViewHolder(View view) {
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
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // One listener is set per holder at creation rather than per bind. It works for any
            // song because it reads the current texts, not a captured entry.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String id = idView.getText().toString();
                    String title = titleView.getText().toString();
                    String milis = milisView.getText().toString();
                    String size = sizerView.getText().toString();
                    String likers = likerView.getText().toString();
                    String thumb = thumbView.getText().toString();
                    // Summary for the player, built from the formatted labels, for example "Format
                    // : MP3\nLike : 0\nDuration : 03:05\n Size : 4.8Mb".
                    String info = "Format : MP3\nLike : " + likeView.getText().toString() + "\nDuration : " + durationView.getText().toString() + "\n Size : " + sizeView.getText().toString();
                    // The adapter's context must be a MainActivity; any other context makes this
                    // cast throw on the first tap.
                    MainActivity activity = (MainActivity) LocalSongAdapter.this.context;
                    activity.openPlaying(v, id,title,milis, size, likers, thumb, info);
                }
            });
        }
    }

    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_local, parent, false);
        return new LocalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalSongAdapter.LocalViewHolder viewHolder = (LocalSongAdapter.LocalViewHolder) holder;
        viewHolder.itemView.setTag(items.get(position));
        DownloadInfo song = items.get(position);
        // The file path fills the id text, which the click handler passes as the first value to
        // openPlaying.
        viewHolder.idView.setText(song.path);
        viewHolder.titleView.setText(song.name);
        // The thumbnail and liker texts are fixed at "0" for every local row, and openPlaying
        // receives those strings.
        viewHolder.thumbView.setText("0");
        viewHolder.milisView.setText(String.valueOf(song.duration));
        viewHolder.likerView.setText("0");
        Number number = song.size;
        char[] myChars = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        int power;
        double numValues = numValue;
        String formatted = "";
        power = (int) Math.floor(Math.log10(numValues));
        int value = power / 3;
        if (power < 3 || value >= myChars.length) {
            DecimalFormat df = new DecimalFormat("#,##0");
            formatted = df.format(numValue);
        } else {
            DecimalFormat df = new DecimalFormat("#0.0");
            numValues = numValues / Math.pow(10, value * 3);
            formatted = df.format(numValues) + myChars[value];
        }
        viewHolder.likeView.setText("0");
        long milliseconds = song.duration;
        // Whole minutes and seconds, whatever the time zone: 185000 gives "03:05", and an hour
        // and a half "90:00".
        String displayText = String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
        viewHolder.durationView.setText(displayText);
        // Raw size in bytes, written as digits, which the click handler passes as the size
        // argument; the label below is set separately.
        viewHolder.sizerView.setText(String.valueOf(song.size));
        // Converts bytes to mebibytes, rounded up to one decimal: 5000000 gives 4.768… and shows
        // "4.8Mb", and even 1 byte shows "0.1Mb".
        BigDecimal result = new BigDecimal(song.size).divide(new BigDecimal(1048576), 1, RoundingMode.CEILING);
        viewHolder.sizeView.setText(result+"Mb");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
