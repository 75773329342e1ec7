/*
 * Shows the saved favorite tracks in a vertical list, and shows a logo when there are none. Each
 * time the view is created, it opens the favorites database and loads its rows into a
 * SearchTrackAdapter. The same load is checked for emptiness to decide whether the logo is shown.
 */
package piaf.music.online.down.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SearchTrackAdapter;
import app.db.FaveDatabase;

import piaf.music.online.dow.R;

public class FavoriteFragment extends Fragment {

    public RecyclerView                    recyclerView;
    public LinearLayoutManager             layoutManager;
    public SearchTrackAdapter              favoriteAdapter;
    public ImageView                       logoView;
    public FaveDatabase                    favoriteDb;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite, container, false);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView = root.findViewById(R.id.recycle_favorite);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(favoriteAdapter);
        logoView = root.findViewById(R.id.logo_view);
        favoriteDb =new FaveDatabase(getActivity());
        // This adapter is the one the list keeps. It holds the rows loadFaves returns at this
        // moment, so later favorite changes appear only when the view is created again.
        favoriteAdapter = new SearchTrackAdapter(getActivity(),favoriteDb.loadFaves());
        recyclerView.setAdapter(favoriteAdapter);

        // The logo is only ever made visible here, never hidden, so when rows exist its visibility
        // is whatever the layout gives it.
        if (favoriteDb.loadFaves().size() == 0) {
            logoView.setVisibility(View.VISIBLE);
        }

        return root;
    }
}
