package piaf.music.online.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piaf.music.online.dow.R;
import piaf.music.online.down.ui.FavoriteFragment;
import piaf.music.online.down.ui.HomeFragment;
import piaf.music.online.down.ui.MusicFragment;
import piaf.music.online.down.ui.SearchFragment;

/** Jobs 3 and 4: the main screen, its bottom navigation and the genre list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomNavigationReachesEveryScreen() {
        MainActivity main = Device.start();
        assertTrue(Device.screen(main) instanceof HomeFragment);
        assertNotNull(main.findViewById(R.id.adView));
        Toolbar actionBar = main.findViewById(androidx.appcompat.R.id.action_bar);
        assertNotNull(actionBar.getMenu().findItem(R.id.action_searchBtn));
        BottomNavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.navigation_music);
        assertTrue(Device.screen(main) instanceof MusicFragment);
        navigation.setSelectedItemId(R.id.navigation_favorite);
        assertTrue(Device.screen(main) instanceof FavoriteFragment);
    }

    @Test
    public void genreTapOpensItsSearch() {
        MainActivity main = Device.start();
        RecyclerView genres = main.findViewById(R.id.recyclerView);
        Device.waitFor(() -> genres.getChildCount() > 3);
        assertEquals(6, genres.getAdapter().getItemCount());
        assertEquals("Rock", ((TextView) genres.getChildAt(0)).getText().toString());
        assertEquals("Jazz", ((TextView) genres.getChildAt(3)).getText().toString());
        genres.getChildAt(3).performClick();
        assertEquals("&genres=jazz", main.searchQuery);
        assertTrue(Device.screen(main) instanceof SearchFragment);
    }
}
