package piaf.music.online.down.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SearchResultAdapter;
import app.favorite.model.SongEntry;
import app.playing.listener.SearchStopper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import piaf.music.online.dow.R;
import piaf.music.online.down.MainActivity;

public class SearchFragment extends Fragment{

    public RecyclerView rv;
    public List<SongEntry> tracks;
    public int offset = 0;
    public String url;
    public String params;
    public AVLoadingIndicatorView avi;
    public boolean isLoading;
    public SearchResultAdapter adapter;
    public LinearLayoutManager manager;

    public SearchFragment() {
        // Created with the fragment rather than the view, so loaded tracks outlive a recreated
        // view.
        tracks=new ArrayList<SongEntry>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);


        // searchQuery is appended straight after the key with no separator, so it must start with
        // its own "&". The base URL is kept apart from params so each load changes only the paging
        // part. It is built once, for this fragment's query, as the tracks are kept with it.
        if (url == null) {
            url = "http://api.soundcloud.com/tracks.json?client_id=" + ((MainActivity) getActivity()).getSavedKey() + ((MainActivity) getActivity()).searchQuery;
        }
        params = "&offset=" + offset
                +"&limit=20";

        avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rv.setLayoutManager(manager);
        adapter = new SearchResultAdapter(getActivity(), tracks);
        rv.setAdapter(adapter);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item becomes visible
                if ((tracks.size() - 1) == manager.findLastVisibleItemPosition() && !isLoading) {
                    // The step equals the limit of 20, so offsets run 0, 20, 40 with no gaps or
                    // overlap.
                    offset+=20;
                    params = "&offset=" + offset
                            + "&limit=20";
                    // Set before the request so repeated scroll events while the last row stays
                    // visible don't request the same offset again.
                    isLoading = true;
                    loadTracks();
                }

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // A recreated view shows the tracks the fragment kept, and loads only when it has none.
        if (tracks.isEmpty()) {
            loadTracks();
        } else {
            avi.setVisibility(View.GONE);
        }


        return v;
    }

    public final void loadTracks() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url + params,
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // getInt and getString throw JSONException on a missing key, so an entry
                        // without id or title stops the page there. Rows already added stay in
                        // tracks, but the adapter, spinner and scroll are left unchanged. A
                        // missing or null duration, size or like count reads as 0.
                        JSONObject info = response.getJSONObject(i);
                        SongEntry song = new SongEntry();
                        song.id = info.getInt("id");
                        song.title = info.getString("title");
                        song.duration = info.optInt("duration");
                        song.size = info.optInt("original_content_size");
                        song.love = info.optInt("favoritings_count");
                        song.image = info.getString("artwork_url");
                        tracks.add(song);
                        rv.setAdapter(adapter);
                    }
                    adapter = new SearchResultAdapter(getActivity(), tracks);
                    rv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    avi.setVisibility(View.GONE);

                    // Lands on the first row of the page just added. For example, 40 tracks after
                    // the second page scrolls to position 20. A page shorter than 20 moves the
                    // position back further.
                    rv.scrollToPosition(tracks.size() - 20);

                    new Handler().postDelayed(new SearchStopper(SearchFragment.this), 3000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed page from scrolling is asked for again on the next scroll to the last
                // row; the spinner stops either way.
                if (isLoading) {
                    offset -= 20;
                }
                isLoading = false;
                avi.setVisibility(View.GONE);
            }
        });
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
