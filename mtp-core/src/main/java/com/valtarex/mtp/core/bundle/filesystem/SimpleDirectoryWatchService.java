/*
 * Watches directories for newly created files with a single JDK WatchService and one daemon
 * thread. register creates the WatchService on first use, registers the directory for create
 * events and stores the listener with its glob matchers under the returned key. start launches the
 * thread, which blocks on take, reports each created file name to every registration of that key
 * whose globs match, then resets the key. register must be called before start, since start does
 * nothing while no WatchService exists.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One JDK WatchService shared by every registration, read by a single daemon thread. Listeners are
 * called on that thread, one event after the other.
 */
public final class SimpleDirectoryWatchService implements DirectoryWatchService, Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleDirectoryWatchService.class);

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final SimpleDirectoryWatchService INSTANCE = new SimpleDirectoryWatchService();

    /**
     * Written under the lock by register on callers' threads and read without it by the watcher
     * thread, hence the concurrent map.
     */
    private final Map<WatchKey, List<Registration>> registrations = new ConcurrentHashMap<>();

    private final AtomicBoolean running = new AtomicBoolean(false);

    private WatchService watchService;

    private SimpleDirectoryWatchService() {
    }

    public static SimpleDirectoryWatchService getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void register(OnFileChangeListener listener, String dirPath, String... globPatterns) throws IOException {
        if (watchService == null) {
            watchService = FileSystems.getDefault().newWatchService();
        }
        Path dir = Paths.get(dirPath);
        List<PathMatcher> matchers = new ArrayList<>();
        // With no patterns the matcher list stays empty, which Registration.matches treats as
        // matching every file.
        for (String pattern : globPatterns) {
            matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
        }
        // Registering the same directory twice returns the same key, so both listeners are kept.
        WatchKey key = dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
        // Copy-on-write lets the watcher thread iterate a key's list while another registration is
        // appended to it.
        registrations.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(new Registration(listener, matchers));
        LOG.info("Watching {} for {}", dir, Arrays.toString(globPatterns));
    }

    @Override
    public synchronized void start() {
        // compareAndSet lets only the first call start a thread; before any register the call does
        // nothing and leaves running false.
        if (watchService != null && running.compareAndSet(false, true)) {
            Thread thread = new Thread(this, "directory-watch-service");
            // A daemon thread does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void run() {
        while (running.get()) {
            WatchKey key;
            try {
                key = watchService.take();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and clears running, so a later start can launch a
                // new thread.
                Thread.currentThread().interrupt();
                running.set(false);
                return;
            }
            for (WatchEvent<?> event : key.pollEvents()) {
                // OVERFLOW carries no file name: events were lost and nothing can be reported.
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    // The context of a create event is the file name relative to the watched
                    // directory.
                    notifyListeners(key, (Path) event.context());
                }
            }
            // A key that is no longer valid belongs to a directory that was deleted.
            if (!key.reset()) {
                registrations.remove(key);
            }
        }
    }

    private void notifyListeners(WatchKey key, Path fileName) {
        // A key removed after its directory vanished yields an empty list.
        for (Registration registration : registrations.getOrDefault(key, Collections.emptyList())) {
            if (registration.matches(fileName)) {
                try {
                    registration.listener.onFileCreate(fileName.toString());
                } catch (Exception e) {
                    // The watcher thread must survive a failing listener.
                    LOG.error("Listener failed for created file {}", fileName, e);
                }
            }
        }
    }

    private static final class Registration {
        private final OnFileChangeListener listener;
        private final List<PathMatcher> matchers;

        Registration(OnFileChangeListener listener, List<PathMatcher> matchers) {
            this.listener = listener;
            this.matchers = matchers;
        }

        boolean matches(Path fileName) {
            // For example, with '*.zip' the name 'app.zip' matches and 'app.txt' does not.
            return matchers.isEmpty() || matchers.stream().anyMatch(m -> m.matches(fileName));
        }
    }
}
