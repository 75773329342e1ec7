/*
 * Lists the MP3 files stored under the app's music folder on external storage, which is the same
 * folder PlayingFragment's download task writes to. onCreateView creates the folder if needed,
 * clears the songs list and walks the folder recursively through scanMusicFiles. The scan turns
 * each MP3 into a DownloadInfo with name, size, path and duration, and refreshes the adapter after
 * each one. Becoming visible to the user detaches and reattaches the fragment, which recreates the
 * view and so rescans the folder.
 */
package piaf.music.online.down.ui;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LocalSongAdapter;
import app.favorite.model.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import piaf.music.online.dow.R;

public class MusicFragment extends Fragment {

    public RecyclerView            recyclerView;
    public LinearLayoutManager     layoutManager;
    public LocalSongAdapter        songAdapter;
    public ImageView               logoView;
    /**
     * Shared by the scan and the adapter. It outlives view recreation, which is why onCreateView
     * clears it before each scan.
     */
    public List<DownloadInfo> songs = new ArrayList<>();

    /**
     * Depth-first walk of musicDir in listing order, so the files inside a subfolder are added
     * before the files listed after that subfolder. listFiles returns null for an unreadable
     * folder or a path that is not a folder, and then nothing is added.
     */
    public final void scanMusicFiles(File musicDir){
        File[] list = musicDir.listFiles();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++){
                if (list[i].isDirectory()){
                    scanMusicFiles(list[i]);
                } else if (list[i].getAbsolutePath().endsWith(".mp3") || list[i].getAbsolutePath().endsWith(".MP3")){
                    DownloadInfo song = new DownloadInfo();
                    song.name = list[i].getName();
                    song.size = list[i].length();
                    song.path = list[i].getAbsolutePath();
                    list[i].lastModified();
                    String absolutePath = list[i].getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            BasicFileAttributes attributes
                                    = Files.readAttributes(Paths.get(absolutePath), BasicFileAttributes.class);
                            attributes.creationTime().toMillis();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        list[i].lastModified();
                    }
                    // The duration comes from the file's metadata; a file it can't read keeps 0.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(absolutePath);
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration metadata is a string in milliseconds, for example "215000"
                        // for 3 minutes 35 seconds.
                        if (duration != null) {
                            song.duration = Long.parseLong(duration);
                        }
                        retriever.release();
                    } catch (RuntimeException | IOException e) {
                        e.printStackTrace();
                    }
                    songs.add(song);
                    // The logo is hidden as soon as one song is found. With no songs it keeps the
                    // visibility the layout gives it.
                    if (!songs.isEmpty()) {
                        logoView.setVisibility(View.GONE);
                    }
                    // A new adapter is built over the same list for every file found, so the list
                    // redraws once per MP3.
                    songAdapter = new LocalSongAdapter(getActivity(), songs);
                    recyclerView.setAdapter(songAdapter);
                    songAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music, container, false);

        logoView = root.findViewById(R.id.logo_view);
        recyclerView = root.findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // With an app name of "My App", the spaces are removed and the folder becomes <external
        // storage>/Music/MyApp.
        String folder_main = "/Music/" + getString(R.string.app_name).replace(" ", "");
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()+folder_main;
        File folder = new File(fullPath);
        if (!folder.exists()){
            folder.mkdirs();
        }
        File audioDir = new File(fullPath);
        songAdapter = new LocalSongAdapter(getActivity(), songs);
        recyclerView.setAdapter(songAdapter);
        // Cleared once per scan, not in each folder the scan walks into.
        songs.clear();
        scanMusicFiles(audioDir);

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and then attaching destroys and recreates this fragment's view.
            // onCreateView therefore runs again and picks up files downloaded since the last scan.
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }
}
