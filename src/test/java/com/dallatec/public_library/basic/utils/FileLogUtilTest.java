/*
 * Checks FileLogUtil's buffered file logging. After initLog with logging on, info and error lines
 * stay in memory until commit, and then go to one file named log_ plus eight digits. A second
 * commit appends to that same file, newLine adds an empty line, and error with a throwable writes
 * its stack trace. With logging off, commit writes nothing.
 */
package com.dallatec.public_library.basic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLogUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void linesAreBufferedUntilCommitThenAppendedToTodaysFile() throws Exception {
        File dir = new File(tmp.getRoot(), "fileLogs/");
        FileLogUtil.initLog(dir.getPath() + "/", true, true);

        FileLogUtil.info("RecordUpdateHandler", "开始记录 recordId：7");
        FileLogUtil.error("UserDbHelper", new IllegalStateException("db locked"));
        // Nothing is on disk before the first commit.
        assertEquals(0, dir.list().length);

        FileLogUtil.commit();
        FileLogUtil.newLine();
        FileLogUtil.error("json格式异常", "responseHttpCode:200");
        // Both commits go to one file, as the single-entry listing below shows.
        FileLogUtil.commit();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("log_\\d{8}\\.txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(" I/RecordUpdateHandler: 开始记录 recordId：7\n"));
        assertTrue(text.contains("E/UserDbHelper: java.lang.IllegalStateException: db locked"));
        // The stack trace frames include this test class, because the exception was created here.
        assertTrue(text.contains("at com.dallatec.public_library.basic.utils.FileLogUtilTest"));
        // This blank line comes from newLine between the two commits.
        assertTrue(text.contains("\n\n"));
        assertTrue(text.endsWith("E/json格式异常: responseHttpCode:200\n"));
    }

    @Test
    public void disabledLogWritesNothing() throws Exception {
        File dir = tmp.newFolder("off");
        // The second argument false turns logging off. newFolder has already created the folder,
        // so an empty listing proves no file was written.
        FileLogUtil.initLog(dir.getPath(), false, true);
        FileLogUtil.info("tag", "msg");
        FileLogUtil.commit();
        assertEquals(0, dir.list().length);
    }
}
