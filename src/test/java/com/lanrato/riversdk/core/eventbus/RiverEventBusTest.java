/*
 * Checks that RiverEventBus.INSTANCE delivers an EventMessage to subscribers of its event name on
 * the thread their ThreadMode asks for. The subscribe helper records each payload and the thread
 * it arrived on, and counts down a one-shot latch used by the background case. Each test uses its
 * own event names, so a subscriber from another test does not match.
 */
package com.lanrato.riversdk.core.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.eventbus.model.EventMessage;
import com.lanrato.riversdk.core.eventbus.model.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RiverEventBusTest {
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    /**
     * Counted down on the first delivery; only the background test waits on it.
     */
    private final CountDownLatch delivered = new CountDownLatch(1);

    private void subscribe(ThreadMode mode, String event) {
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<String>(mode, event, true, false, 0L, false) {
            @Override
            public void onReceive(String data) {
                received.add(data);
                threads.add(Thread.currentThread());
                delivered.countDown();
            }
        });
    }

    @Test
    public void postingSubscribersGetTheirEventOnThePostingThreadDespiteAFailingOne() {
        RiverEventBus.INSTANCE.subscribe(new ISubscriber<String>(ThreadMode.POSTING, "LOGIN_T", true, false, 0L, false) {
            @Override
            public void onReceive(String data) {
                throw new IllegalStateException("broken subscriber");
            }
        });
        subscribe(ThreadMode.POSTING, "LOGIN_T");
        subscribe(ThreadMode.POSTING, "LOGOUT_T");
        RiverEventBus.INSTANCE.post(new EventMessage("LOGIN_T", "user1"));
        // Exactly one user1: the throwing subscriber does not stop the next one, and the LOGOUT_T
        // subscriber hears nothing.
        assertEquals(List.of("user1"), received);
        assertSame(Thread.currentThread(), threads.get(0));
    }

    @Test
    public void mainSubscriberGetsABackgroundPostOnTheMainThread() throws Exception {
        subscribe(ThreadMode.MAIN, "MAIN_T");
        Thread poster = new Thread(() -> RiverEventBus.INSTANCE.post(new EventMessage("MAIN_T", "role")));
        poster.start();
        poster.join();
        // After the poster thread has finished, nothing has arrived yet; delivery waits in the
        // main looper's queue until idle runs it.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("role"), received);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void backgroundSubscriberGetsAMainThreadPostOffTheMainThread() throws Exception {
        subscribe(ThreadMode.BACKGROUND, "BG_T");
        RiverEventBus.INSTANCE.post(new EventMessage("BG_T", "token"));
        // Delivery happens on another thread, so the test blocks on the latch for up to 5 seconds
        // instead of polling the looper.
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("token"), received);
        assertNotSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
