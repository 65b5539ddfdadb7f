/*
 * Checks that choosing Neshan in the drawer's map dialog saves the default as false. The replay
 * and live-map launches then start the Neshan activities. The drawer is walked by hand, and
 * started intents are read through Robolectric's application shadow.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.xenotictracker.fragment.AllDeviceFragment;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.dialog.DialogMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's "Maps" (the app's language is Persian by default) chooses the map, and
 * the live map and the replay screen follow that choice.
 */
@RunWith(AppTestRunner.class)
public class MapChoiceTest {

    @Test
    public void neshanChosenInTheDrawerOpensTheNeshanMapScreens() {
        MainActivity main = Flow.loginAsDemo();
        assertTrue(PreferenceHandler.getDefaultMap(main)); // log in sets Google
        Flow.click(main.getWindow().getDecorView(), R.id.toolbar_main_right_icon);
        ListView drawer = main.findViewById(R.id.listview_drawer);
        // Rows without a title view are skipped. The matching row is opened through its ripple
        // view, not the row itself.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = drawer.getChildAt(i).findViewById(R.id.drawerListItem_title);
            if (title != null && title.getText().toString().equals(main.getString(R.string.maps)))
                drawer.getChildAt(i).findViewById(R.id.txtRipple).performClick();
        }
        Flow.settle(1000);
        View dialog = null;
        // The dialog view is found by scanning the fragments. If none matched, the clicks below
        // would fail on a null view.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DialogMap)
                dialog = f.getView();
        Flow.click(dialog, R.id.neshan);
        Flow.click(dialog, R.id.send);
        assertFalse(PreferenceHandler.getDefaultMap(main));

        DeviceJobsTest.openChild(main, "Peugeot 405", R.string.replay);
        // getNextStartedActivity removes the intent it returns, so each check sees only the launch
        // just made.
        assertEquals(ReplayNeshanActivity.class.getName(), nextScreen());
        // A device row must be ticked before the direction button starts the live map.
        Flow.click(DeviceJobsTest.row(Flow.fragment(main, AllDeviceFragment.class), "Peugeot 405"), R.id.l_parentCheck);
        Flow.click(main.getWindow().getDecorView(), R.id.directionBtn);
        assertEquals(RoutingNeshanActivity.class.getName(), nextScreen());
    }

    private static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
