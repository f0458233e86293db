/*
 * Checks that FrameworkActivity passes each lifecycle step, in order, to every listener registered
 * with PluginRegistry. It also checks that a listener may unregister itself from inside its own
 * callback, without keeping the other listeners from that call or from the later steps.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityTest
{
    /** Keeps the steps it hears; leaves the registry when it hears leaveOn. */
    private static class StepListener implements IActivityLifecycleListener
    {
        final List<String> steps = new ArrayList<>();
        private final String leaveOn;

        StepListener(String leaveOn)
        {
            this.leaveOn = leaveOn;
        }

        /**
         * The step is recorded before the listener unregisters, so the step that makes it leave
         * still appears in its list. A null leaveOn never matches, so that listener stays to the
         * end.
         */
        private void step(String name)
        {
            steps.add(name);
            if (name.equals(leaveOn))
            {
                PluginRegistry.unregisterActivityLifecycleListener(this);
            }
        }

        public void onCreate() { step("create"); }
        public void onStart() { step("start"); }
        public void onRestart() { step("restart"); }
        public void onResume() { step("resume"); }
        public void onPause() { step("pause"); }
        public void onStop() { step("stop"); }
        public void onDestroy() { step("destroy"); }
    }

    @Test
    public void activityHandsOnEveryStepAndListenersMayLeaveWhileCalled()
    {
        StepListener leaving = new StepListener("pause");
        StepListener staying = new StepListener(null);
        PluginRegistry.registerActivityLifecycleListener(leaving);
        PluginRegistry.registerActivityLifecycleListener(staying);
        // setup runs create, start and resume. Afterwards FrameworkWrapper must hand out this very
        // activity.
        ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
        assertSame(controller.get(), FrameworkWrapper.getActivity());
        // leaving drops out at the first pause, so it sees neither stop nor the restart round.
        // staying sees everything, including the start that follows restart.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // PluginRegistry is used through static methods, so staying is removed here rather than
        // kept registered for later tests.
        PluginRegistry.unregisterActivityLifecycleListener(staying);

        assertEquals(List.of("create", "start", "resume", "pause"), leaving.steps);
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), staying.steps);
    }
}
