/*
 * Tests Engine's background processing through TestEngine, whose OnBckProcess runs the bckJob
 * field. StartBckProcess must run the job on a thread other than the caller's and expose the
 * request number in iBckProcessReq. It must keep iBckProcessState non-zero while the job runs and
 * set it back to 0 whether the job returns or throws.
 */
package com.minotra.superdogfree.ESGAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(J2meTestRunner.class)
public class EngineBckProcessTest {

    @Test
    public void aJobRunsOnItsOwnThreadAndClearsTheStateWhenItEndsOrThrows() throws Exception {
        final TestEngine engine = new TestEngine();
        final CountDownLatch go = new CountDownLatch(1);
        final Thread[] jobThread = new Thread[1];
        final int[] jobReq = new int[1];
        // The job records its thread and request, then blocks on the latch so that the state can
        // be checked while the job is still running.
        engine.bckJob = () -> {
            jobThread[0] = Thread.currentThread();
            jobReq[0] = engine.iBckProcessReq;
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        };
        engine.StartBckProcess(2);
        // This holds because the job stays blocked until go is counted down.
        assertTrue(Engine.iBckProcessState != 0);
        go.countDown();
        waitForJobEnd();
        assertNotSame(Thread.currentThread(), jobThread[0]);
        assertEquals(2, jobReq[0]);

        // A job that throws must still leave the state at 0.
        engine.bckJob = () -> {
            throw new IllegalStateException("job failed");
        };
        engine.StartBckProcess(1);
        waitForJobEnd();
    }

    private static void waitForJobEnd() throws InterruptedException {
        // Polls every 5 ms for at most five seconds, so a job that never ends fails the test
        // instead of hanging it.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (Engine.iBckProcessState != 0 && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        assertEquals(0, Engine.iBckProcessState);
    }
}
