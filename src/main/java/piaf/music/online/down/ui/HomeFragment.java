/*
 * Builds the home screen's genre list from a JSON array bundled in the app's assets. onCreateView
 * sets up a vertical RecyclerView with a GenreAdapter over the genres list, then reads the asset
 * into a string. It parses each array element into a SongSource and installs a fresh adapter over
 * the filled list. Read or parse errors are only printed, and any entries added before the error
 * stay in the list.
 */
package piaf.music.online.down.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GenreAdapter;
import app.favorite.model.SongSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import piaf.music.online.dow.R;

public class HomeFragment extends Fragment {

    public RecyclerView                    recyclerView;
    public LinearLayoutManager             layoutManager;
    public GenreAdapter                    genreAdapter;
    public List<SongSource>                genres = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = root.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        genreAdapter = new GenreAdapter(getActivity(), genres);
        recyclerView.setAdapter(genreAdapter);

        // The fragment outlives its view, so a recreated view starts the list anew.
        genres.clear();
        String json = null;
        try {
            InputStream inputStream = getActivity().getAssets().open("genre.json");
            // available() is taken as the whole asset size, and the single read() is expected to
            // fill the buffer in one call before the bytes are decoded as UTF-8.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        }catch(IOException e){
            e.printStackTrace();
        }

        try {
            // Each element must be an object with string fields "title" and "genre". getString
            // throws on a missing key, which ends the loop in the catch with the earlier genres
            // kept. For example, [{"title":"rock music","genre":"Rock"}] yields one SongSource
            // with query "rock music" and name "Rock".
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                SongSource source = new SongSource();
                // The asset's "title" value is stored in query and its "genre" value in name.
                source.query = object.getString("title");
                source.name = object.getString("genre");
                genres.add(source);
            }
            // A new adapter is set after parsing, so the list shows the filled genres even though
            // the first adapter was attached while the list was still empty.
            genreAdapter = new GenreAdapter(getActivity(), genres);
            recyclerView.setAdapter(genreAdapter);
            genreAdapter.notifyDataSetChanged();
        }catch (JSONException e){
            e.printStackTrace();
        }

        return root;
    }
}
