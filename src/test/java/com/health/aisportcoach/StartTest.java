package com.health.aisportcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.health.aisportcoach.base.MApplication;
import com.health.aisportcoach.base.SampleApplication;
import com.health.aisportcoach.ui.activity.WelcomeActivity;
import com.health.player.util.PlayerConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application chain from the manifest and the launcher, closed by the trial check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRunsTheApplicationChainAndTheLauncherClosesOnTheTrialCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SampleApplication);
        assertNotNull(MApplication.getInstance());
        // the last step of MApplication.onCreate: the server's player config reaches PlayerConfigUtil (MediaPlayer)
        assertTrue(RunApp.await(5000, () -> PlayerConfigUtil.getPlayerType() == 3000));

        Intent launcher = RunApp.launcherIntent(app);
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        assertEquals("[试用期已过，请联系商务]", RunApp.toasts().toString());
        assertTrue(a.isFinishing());
    }
}
