/*
 * Covers the launch path. MainActivity chooses between the login guide and the main screen from
 * AccountHandler's login state, and the guide's pager, indicator and two buttons route on to login
 * or phone registration. The stored-login case writes through AccountDao, clears memory and calls
 * init again, so it tests reading from storage rather than the in-memory user. Each guide button
 * leaves the guide finishing, so a fresh guide is built for the second button.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.widget.AiAiPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutLoginOpensTheGuide() {
        // No login user is set, so MainActivity redirects and finishes itself during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void launcherWithStoredLoginShowsTheMainScreen() {
        // A user holding only a token and an aiai number is enough for the launcher to count as
        // logged in.
        AccountInfo user = new AccountInfo();
        user.setToken("t1");
        user.setAiaiNum("100001");
        AccountHandler.getInstance().setLoginUser(user);
        // saveLoginUser takes only a context, so it persists whatever AccountHandler holds at that
        // moment; the user must therefore be set first.
        AccountDao.saveLoginUser(RuntimeEnvironment.getApplication());
        // a new start reads the login from the store
        AccountHandler.getInstance().setLoginUser(null);
        AccountHandler.getInstance().init(RuntimeEnvironment.getApplication());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // Finding main_tab_bar confirms that the full main layout was inflated and no redirect
        // happened.
        assertNotNull(main.findViewById(R.id.main_tab_bar));
        assertEquals("100001", AccountHandler.getInstance().getLoginUser().getAiaiNum());
    }

    @Test
    public void guideSwipeMovesTheIndicatorAndButtonsOpenTheirScreens() {
        LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        AiAiPagerIndicator indicator = guide.findViewById(R.id.indicator);
        // The indicator has one child per guide page, three here.
        assertEquals(3, indicator.getChildCount());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Moving the pager to the last page selects the third dot and deselects the first, showing
        // that the indicator follows page changes.
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The first guide is already finishing, so the register button is tested on a new guide.
        LoginGuideActivity guide2 = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        guide2.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterByPhoneActivity.class.getName(), shadowOf(guide2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide2.isFinishing());
    }
}
