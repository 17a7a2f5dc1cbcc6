/*
 * Checks Task's state machine and TaskManager's bookkeeping. A task must go through add, start and
 * run, then take progress values until end. fail is allowed from any state, and calls out of order
 * throw IllegalStateException. The manager drops a task as soon as the task itself ends or fails,
 * with no call on the manager.
 */
package es.sw.downloadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void statesGoInOrderAndProgressOnlyWhileRunning() {
        Task task = new Task("a");
        assertThrows(IllegalStateException.class, task::start);
        task.add();
        assertThrows(IllegalStateException.class, task::add);
        assertThrows(IllegalStateException.class, task::run);
        task.start();
        assertThrows(IllegalStateException.class, () -> task.progress(5));
        assertThrows(IllegalStateException.class, task::end);
        // Between start and run the state has no DownloadState counterpart.
        assertNull(task.toDownloadState().state);
        task.run();
        task.progress(42);
        DownloadState state = task.toDownloadState();
        assertEquals(DownloadState.State.Progres, state.state);
        assertEquals(42, state.mPercentage);
        task.end();
        assertEquals(DownloadState.State.End, task.toDownloadState().state);
        // After end, progress is rejected just as it was before run.
        assertThrows(IllegalStateException.class, () -> task.progress(50));
    }

    @Test
    public void failIsReachableFromAnyState() {
        Task fresh = new Task("a");
        fresh.fail();
        assertEquals(DownloadState.State.Fail, fresh.toDownloadState().state);
        Task waiting = new Task("b");
        waiting.add();
        waiting.fail();
        // A fail from the added state shows through getState as STATE_FAIL.
        assertEquals(Task.STATE_FAIL, waiting.getState());
    }

    @Test
    public void managerDropsEndedAndFailedTasksAndRejectsDuplicateOrUnknownIds() {
        TaskManager manager = new TaskManager();
        Task ended = new Task("a");
        Task failed = new Task("b");
        manager.enqueueTask(ended);
        manager.enqueueTask(failed);
        // A duplicate id is rejected with NullPointerException, and so is a lookup of an id never
        // enqueued.
        assertThrows(NullPointerException.class, () -> manager.enqueueTask(new Task("a")));
        assertThrows(NullPointerException.class, () -> manager.getEnqueuedTask("c"));

        ended.add();
        ended.start();
        ended.run();
        assertTrue(manager.hasDownloadWithId("a"));
        ended.end();
        // end alone takes the task out of the manager.
        assertFalse(manager.hasDownloadWithId("a"));
        failed.add();
        assertEquals(failed, manager.getEnqueuedTask("b"));
        failed.fail();
        assertFalse(manager.hasDownloadWithId("b"));
    }

    @Test
    public void theTasksCanBeWalkedWhileTheDownloadThreadEndsOne() {
        TaskManager manager = new TaskManager();
        Task ending = new Task("a");
        Task waiting = new Task("b");
        manager.enqueueTask(ending);
        manager.enqueueTask(waiting);
        ending.add();
        ending.start();
        ending.run();

        // The iterator is taken before the first task ends; it still yields the second task
        // afterwards, so the walk doesn't fail on a removal made meanwhile.
        Iterator<Task> walk = manager.mTaskList.iterator();
        assertEquals(ending, walk.next());
        ending.end();
        assertEquals(waiting, walk.next());
        assertFalse(manager.hasDownloadWithId("a"));
    }
}
