/*
 * Watches a hot-deploy directory for new zip files and hands each one to a subclass once it has
 * finished being written. After construction, initDirectoryWatcher creates the directory,
 * registers a zip create listener with the shared SimpleDirectoryWatchService and starts it. Each
 * new file goes through processonFileCreate. That waits in acquireExclusiveReadLock until the file
 * size stops changing, then calls completeFileCreatedProcess with the full path. The directory
 * comes from the constructor or, when that is null, lazily from getHotDeployDir.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HotDeployListener {

    private static final Logger LOG = LoggerFactory.getLogger(HotDeployListener.class);

    /**
     * null means the directory is not yet resolved; hotDeployDir() fills it from the subclass on
     * first use.
     */
    private String hotDeployDir;

    public HotDeployListener(String hotDeployDir) {
        this.hotDeployDir = hotDeployDir;
    }

    /**
     * Init method to register for directory watching.
     */
    @PostConstruct
    public void initDirectoryWatcher() {
        try {
            ensureHotDeployDirExists();
            // The reported filePath is joined onto the directory, so it is treated as a name
            // relative to the watched directory.
            SimpleDirectoryWatchService.getInstance().register(new DirectoryWatchService.OnFileChangeListener() {
                @Override
                public void onFileCreate(String filePath) {
                    LOG.info("A file was added to the hot deploy directory: {} ", filePath);
                    processonFileCreate(hotDeployDir() + "/" + filePath);
                }
            }, hotDeployDir(), "*.zip");

            // start is called after each registration on the shared instance returned by
            // getInstance.
            SimpleDirectoryWatchService.getInstance().start();

        } catch (Exception e) {
            // A failure is only logged, so the bean is still created, just without hot deploy.
            LOG.error("Unable to register directory change listener for {}", hotDeployDir, e);
        }
    }

    /**
     * A failed wait, other than an interrupt, is treated as success, so processing proceeds, even
     * for a file deleted meanwhile.
     */
    public void processonFileCreate(String fullPath) {
        try {
            acquireExclusiveReadLock(new File(fullPath));
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the file is skipped rather than processed.
            Thread.currentThread().interrupt();
            return;
        } catch (Exception e) {
            LOG.debug("This is not a good sign. Assume lock was obtained", e);
        }
        completeFileCreatedProcess(fullPath);
    }

    public abstract void completeFileCreatedProcess(String fullPath);

    /**
     * Waits until the file can be opened for reading and its size has stopped changing, or it has
     * been deleted.
     */
    public void acquireExclusiveReadLock(File file) throws InterruptedException {
        // The file counts as complete once two passes a second apart read the same length. For
        // example, 500 bytes then 800 then 800 exits on the third pass, so even a finished file
        // costs at least one one-second wait.
        boolean locked = true;
        long lastLength = -1;
        while (locked) {
            RandomAccessFile raf = null;
            try {
                raf = createRandomAccessFile(file);
                long length = file.length();
                raf.seek(length);
                if (length == lastLength) {
                    locked = false;
                } else {
                    lastLength = length;
                    Thread.sleep(1000);
                }
            } catch (IOException e) {
                // Can't get a read lock on the file.
                LOG.debug("File not accessible yet: '{}'", file.getAbsolutePath(), e);
                // A failed open ends the wait only when the file no longer exists; lastLength is
                // kept, so the size comparison resumes once it opens.
                locked = file.exists();
                if (locked) {
                    LOG.info("File locked: '{}'. Going to wait.", file.getAbsolutePath());
                    Thread.sleep(1000);
                } else {
                    LOG.debug("File was deleted while copying: '{}'", file.getAbsolutePath());
                }
            } finally {
                // The handle is closed at the end of every pass, including after exceptions;
                // during the sleep inside the try block it is still open.
                closeResource(raf);
            }
        }
    }

    protected void closeResource(Closeable raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                LOG.debug("Exception trying to close  RandomAccessFile", e);
            }
        }
    }

    public RandomAccessFile createRandomAccessFile(File file) throws FileNotFoundException {
        // Opening read-only is the availability probe; its FileNotFoundException is the
        // IOException handled in acquireExclusiveReadLock.
        return new RandomAccessFile(file, "r");
    }

    /**
     * Creates directory for hot deployment if needed
     */
    public void ensureHotDeployDirExists() {
        File directory = new File(hotDeployDir());
        if (!directory.exists()) {
            // mkdirs also creates any missing parent directories.
            directory.mkdirs();
        }
    }

    public abstract String getHotDeployDir();

    protected String hotDeployDir() {
        if (hotDeployDir == null) {
            hotDeployDir = getHotDeployDir();
        }
        return hotDeployDir;
    }
}
