/*
 * Tests SosUploadListener by calling its upload callbacks directly and capturing what it hands on.
 * Each listener comes from listener(), which records progress as "file:done/total" strings, keeps
 * the last delivered result map and collects error messages, all in this test instance's fields.
 * The cases cover results held back until every file has succeeded, a null path, each failure
 * callback, and cancelling the tasks handed over on creation.
 */
package com.naver.plug.moot.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.campmobile.core.sos.library.task.PerceivableFutureTask;
import com.naver.plug.moot.MootFixture;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.upload.SosUploadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SosUploadListenerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assertions compare the whole list in order, so each progress call has to append exactly one
     * entry.
     */
    private final List<String> progress = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Stays null until deliverResults is called, which is how tests tell that nothing has been
     * delivered yet.
     */
    private Map<Integer, SosFileResultMessage> results;

    private SosUploadListener listener(String... paths) {
        // The paths are copied into a mutable ArrayList before being handed to the listener.
        return new SosUploadListener(new ArrayList<>(Arrays.asList(paths)),
                (file, done, total) -> progress.add(file + ":" + done + "/" + total)) {
            @Override
            public void deliverResults(Map<Integer, SosFileResultMessage> delivered) {
                results = delivered;
            }

            @Override
            public void deliverError(SosError error) {
                errors.add(error.message);
            }
        };
    }

    @Test
    public void uploadForwardsProgressAndDeliversSizesWhenAllFilesAreDone() throws Exception {
        SosUploadListener listener = listener(MootFixture.png(tmp.getRoot(), "a.png", 64, 48).getPath(),
                MootFixture.png(tmp.getRoot(), "b.png", 10, 20).getPath());
        FileDataTransferInfo info = new FileDataTransferInfo();
        // File 1 finishes first. While file 0 is still pending, nothing may be delivered.
        listener.onFileUploadProgress(1, 50, 25, info);
        listener.onFileUploadSuccess(1, new Result("id-b", "https://sos.example/b"), info);
        assertNull(results);
        listener.onFileUploadProgress(0, 100, 100, info);
        // Only when the last outstanding file succeeds is the map handed over, keyed by file
        // index.
        listener.onFileUploadSuccess(0, new Result("id-a", "https://sos.example/a"), info);

        assertEquals(Arrays.asList("1:50/25", "0:100/100"), progress);
        assertEquals(2, results.size());
        SosFileResultMessage a = results.get(0);
        SosFileResultMessage b = results.get(1);
        // The width and height come from the PNGs written at those paths (64x48 and 10x20), not
        // from the upload Result.
        assertEquals(Arrays.asList("id-a", "https://sos.example/a", 64, 48), Arrays.asList(a.id, a.url, a.getWidth(), a.getHeight()));
        assertEquals(Arrays.asList("id-b", "https://sos.example/b", 10, 20), Arrays.asList(b.id, b.url, b.getWidth(), b.getHeight()));
    }

    @Test
    public void fileWithoutPathStillDeliversItsResult() {
        // With a single null path, success still has to deliver a result carrying the server's
        // url, so reading the size must cope with having no file.
        listener((String) null).onFileUploadSuccess(0, new Result("id-n", "https://sos.example/n"), new FileDataTransferInfo());
        assertEquals("https://sos.example/n", results.get(0).url);
    }

    @Test
    public void everyFailurePathDeliversAnError() {
        SosUploadListener listener = listener("x.png");
        // Each failure callback, from the pre-check through per-file upload failure, has to pass
        // its exception message on, in call order.
        listener.onPreCheckError(new IllegalStateException("no network"));
        listener.onPreparationFailure(0, new java.io.FileNotFoundException("x.png"));
        listener.onCreationFailure(0, new IllegalArgumentException("bad chunk"));
        listener.onFileUploadFailure(0, "req-1", new java.io.IOException("reset"));
        assertEquals(Arrays.asList("no network", "x.png", "bad chunk", "reset"), errors);
        // No result map is delivered when there are only failures.
        assertNull(results);
    }

    @Test
    public void cancelStopsEveryRequest() {
        SosUploadListener listener = listener("a.png", "b.png");
        // There are two tasks for file 0 and one for file 1, so cancel has to reach the tasks of
        // every file, not just those from the latest creation.
        List<PerceivableFutureTask> tasks = Arrays.asList(new PerceivableFutureTask(() -> "a1"),
                new PerceivableFutureTask(() -> "a2"), new PerceivableFutureTask(() -> "b1"));
        listener.onCreation(0, tasks.subList(0, 2));
        listener.onCreation(1, tasks.subList(2, 3));
        listener.cancel();
        assertTrue(listener.isCancelled());
        for (PerceivableFutureTask task : tasks) {
            assertTrue(task.isCancelled());
        }
    }
}
