/*
 * Tests the main screen: three tabs tied to a pager of three fragments, header views whose alpha
 * follows the pager, and a confirmation dialog on back. A location is chosen before each screen is
 * built.
 */
package com.renritia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritia.AppTest;
import com.renritia.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    private MainActivity main;
    private ViewPager pager;

    @Before
    public void openMain() {
        // Stores the first location from the list before the activity starts.
        app.setLocationItem(app.getLocationList().get(0));
        main = Robolectric.setupActivity(MainActivity.class);
        pager = main.findViewById(R.id.main_pager);
    }

    private float header(int index) {
        // The three header views, indexed like the pager pages.
        int[] ids = {R.id.main_top_view_1, R.id.main_top_view_2, R.id.main_top_view_3};
        return main.findViewById(ids[index]).getAlpha();
    }

    @Test
    public void threeTabsShowTheirPages() {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(text(R.string.main_tab_1), tabs.getTabAt(0).getText().toString());
        assertEquals(text(R.string.main_tab_2), tabs.getTabAt(1).getText().toString());
        assertEquals(text(R.string.main_tab_3), tabs.getTabAt(2).getText().toString());

        Class<?>[] pages = {SupportFragment.class, ProductFragment.class, MyVoninoFragment.class};
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // The page object for the position shows which fragment the tab leads to.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], page.getClass());
        }
    }

    @Test
    public void headersCrossFadeWithThePager() {
        pager.beginFakeDrag();
        // A quarter width toward page 1 gives an offset of 0.25: header 0 at 0.75 and header 1 at
        // 0.25.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        assertEquals(0.75f, header(0), 0.02f);
        assertEquals(0.25f, header(1), 0.02f);
        pager.endFakeDrag();

        // At rest on the last page, which has no next header, only its own header shows
        pager.setCurrentItem(2, false);
        idle();
        // Zero tolerance: at rest the alphas must be exact.
        assertEquals(0f, header(0), 0f);
        assertEquals(0f, header(1), 0f);
        assertEquals(1f, header(2), 0f);
    }

    @Test
    public void backAsksBeforeQuitting() {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The quit dialog reuses the email dialog's message view.
        assertEquals(text(R.string.quit_msg), ((TextView) dialog.findViewById(R.id.dialog_email_message)).getText().toString());
        ViewGroup buttons = dialog.findViewById(R.id.dialog_generic_container);
        // In the button container, child 0 is OK and child 1 is Cancel.
        TextView cancel = buttons.getChildAt(1).findViewById(R.id.dialog_generic_button);
        assertEquals(text(R.string.cancel), cancel.getText().toString());
        click(cancel);
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; the screen stays.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        View ok = ((ViewGroup) dialog.findViewById(R.id.dialog_generic_container)).getChildAt(0).findViewById(R.id.dialog_generic_button);
        click(ok);
        // OK finishes the activity.
        assertTrue(main.isFinishing());
    }
}
