/*
 * Checks the download SDK against a local MockWebServer, each test getting a fresh temporary
 * folder. download runs a DownloadTask for id e1 on the test thread and records every listener
 * call in events, progress as its percentage, so the list is complete when run returns. The tests
 * cover a body of known length, a chunked body without one, a 206 reply, a refused connection, and
 * DownloadFileRunnable's messages to a Handler.
 */
package es.sw.downloadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    /**
     * 409600 bytes is 400 KiB, which the chunked test splits into 50 chunks of 8192 bytes.
     */
    private final byte[] pdf = new byte[409600];

    @Before
    public void setUp() throws Exception {
        // (byte) i cycles through all 256 values, so a shifted or truncated copy fails the byte
        // comparison.
        for (int i = 0; i < pdf.length; i++)
            pdf[i] = (byte) i;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download(String url) {
        DownloadTask task = new DownloadTask(url, "e1.pdf", folder.getRoot(), new TaskObject("e1", null));
        task.setJobManagerListener(new DownloadTaskListener() {
            // run alone is expected never to report add: the tests want start first.
            public void onAddDownload(TaskObject t) { events.add("add"); }
            public void onStartDownload(TaskObject t) { events.add("start"); }
            public void onProgressDownload(TaskObject t, int p) { events.add(String.valueOf(p)); }
            public void onFinishDownload(TaskObject t) { events.add("finish"); }
            public void onFailDownload(TaskObject t) { events.add("fail"); }
        });
        task.run();
    }

    @Test
    public void reportsProgressOnlyNearFixedPercentagesThenFinishesWithTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(pdf)));
        download(server.url("/x.pdf").toString());

        assertEquals("start", events.get(0));
        assertEquals("100", events.get(events.size() - 2));
        assertEquals("finish", events.get(events.size() - 1));
        for (String p : events.subList(1, events.size() - 1)) {
            int v = Integer.parseInt(p);
            // Progress may appear only at the start, near 20, 50 and 70 percent with one point of
            // slack, and near the end; for this body 20 percent is 81920 bytes.
            assertTrue(p, v <= 2 || v == 20 || v == 21 || v == 50 || v == 51 || v == 70 || v == 71 || v >= 98);
        }
        assertArrayEquals(pdf, Files.readAllBytes(new File(folder.getRoot(), "e1.pdf").toPath()));
    }

    @Test
    public void unknownLengthReportsNoProgressButFinishes() {
        // A chunked reply has no Content-Length, so no percentage can be worked out.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(pdf), 8192));
        download(server.url("/x.pdf").toString());

        assertEquals(List.of("start", "finish"), events);
        assertEquals(pdf.length, new File(folder.getRoot(), "e1.pdf").length());
    }

    @Test
    public void errorReplyAndRefusedConnectionReportFailure() throws Exception {
        // 206 is not taken as a whole file: the task fails and leaves no file.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("part"));
        download(server.url("/x.pdf").toString());
        assertEquals(List.of("start", "fail"), events);
        assertFalse(new File(folder.getRoot(), "e1.pdf").exists());

        events.clear();
        String url = server.url("/x.pdf").toString();
        // The same URL now refuses connections.
        server.shutdown();
        download(url);
        assertEquals(List.of("start", "fail"), events);
    }

    @Test
    public void fileRunnableGetsTheFileAndReportsAnErrorReplyAsAFailureWithoutAPartialFile() throws Exception {
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message.what);
            }
        };
        File file = new File(folder.getRoot(), "e1.pdf");
        server.enqueue(new MockResponse().setBody(new Buffer().write(pdf)));
        new DownloadFileRunnable(server.url("/x.pdf").toString(), "e1.pdf", folder.getRoot(), handler, 0).run();
        // The Handler's messages wait on the paused main looper until idle delivers them.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        // Only the last message is checked, since progress messages may come before it.
        assertEquals(DownloadFileRunnable.DOWNLOAD_FINISH, (int) messages.get(messages.size() - 1));

        messages.clear();
        server.enqueue(new MockResponse().setResponseCode(404));
        new DownloadFileRunnable(server.url("/x.pdf").toString(), "e1.pdf", folder.getRoot(), handler, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DownloadFileRunnable.DOWNLOAD_FAIL), messages);
        // The first half wrote e1.pdf, so this shows the failed run removes it.
        assertFalse(file.exists());
    }
}
