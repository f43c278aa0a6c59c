/*
 * Checks TaskFlow ordering and run-once behaviour: three tasks, two flagged onUiThread, add their
 * names to a shared list as they run, and the test pumps the main looper until all three have run.
 */
package com.lanrato.riversdk.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.scheduler.TaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskFlowTest {
    /**
     * Tasks may add to this list from worker and main threads, so it is a thread-safe list.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private BaseTask task(final String name, boolean onUiThread) {
        return new BaseTask(name, BaseTask.TaskPriority.NORMAL, onUiThread) {
            @Override
            public void execute() {
                ran.add(name);
            }
        };
    }

    @Test
    public void eachTaskRunsOnceAfterAllItDependsOn() throws Exception {
        TaskFlow flow = TaskScheduler.getInstance().createTaskFlow();
        BaseTask params = task("T_Params", true);
        BaseTask ads = task("T_Ads", false);
        BaseTask other = task("T_Other", true);
        flow.addTask(params);
        flow.addTask(ads).dependsOn(params);
        flow.addTask(other).dependsOnAll(params, flow.getTask("T_Ads"));
        flow.start();
        // A second start must not run any task again; a rerun would show up as a duplicate name.
        flow.start();
        for (int i = 0; i < 100 && ran.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop lets a late rerun reach the list, so the exact-list check
        // would catch it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("T_Params", "T_Ads", "T_Other"), ran);
    }
}
