/*
 * Reads a whole file into memory while holding an exclusive file lock, retrying a bounded number
 * of times when the file cannot be opened or locked. readBytes opens a read-write channel for each
 * attempt and sleeps between failed attempts. readBytesWithExclusiveLock locks the channel and
 * copies it through a memory map. Missing or denied files, other IO errors and out-of-memory
 * errors fail at once, while exhausted retries return an empty array.
 */
package com.valtarex.mtp.core.bundle.filesystem;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLockUtils {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(FileLockUtils.class);

    /**
     * Load file bytes with exclusive lock
     *
     * @param filePath file path
     * @param maxRetries max times to try to get the file lock
     * @param retryIntervalMillis milliseconds to wait before retry
     * @return  bytes of the file
     * @throws InterruptedException when somebody interrupts the process
     * @throws IOException if io errors occur
     * @throws OutOfMemoryError if the file is too large to load
     */
    public static byte[] readBytes(String filePath,  
            final int maxRetries, 
            final long retryIntervalMillis)
        throws InterruptedException, IOException {
        int retries = 0;
        byte[] result = null;
        // retries counts attempts, so maxRetries 3 allows at most three opens; zero or a negative
        // value skips the loop and returns an empty array without touching the file.
        while (retries++ < maxRetries) {            
            // WRITE is required because FileChannel.lock() takes an exclusive lock, which throws
            // NonWritableChannelException on a read-only channel.
            try (final FileChannel channel = FileChannel.open(
                    Paths.get(filePath), 
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE)) {
                result = readBytesWithExclusiveLock(channel);
            } catch (NoSuchFileException | AccessDeniedException ex) {
                LOGGER.error("File {} not access", filePath, ex);
                throw ex;
            } catch (final FileSystemException ex) {
                LOGGER.debug("Could not open file {}", filePath, ex);
                sleep(retryIntervalMillis);
            } catch (final IllegalStateException ex) {
                LOGGER.debug("Could not acquire lock on file {}", filePath);
                sleep(retryIntervalMillis);
            } catch (final IOException ex) {
                LOGGER.error("Could not read from file {}", filePath, ex);
                throw ex;
            } catch (final OutOfMemoryError ex) {
                LOGGER.error("The file {} too large to load", filePath, ex);
                throw ex;
            }
            // A successful read always yields a non-null array, even an empty one for an empty
            // file, so the loop repeats only after a caught transient exception.
            if (result != null) {
                break;
            } 
            LOGGER.debug("Could not read from file {}. Retry {}", filePath, retries);
        } 
        return result != null ? result : new byte[0];
    }
    
    private static byte[] readBytesWithExclusiveLock(final FileChannel channel)
                throws IOException {
        byte[] result = new byte[0];
        // lock() blocks until another process releases its lock, so contention from other
        // processes waits here rather than consuming retries.
        try (final FileLock fileLock = channel.lock()) {
            if (fileLock != null) {
                final MappedByteBuffer buffer =
                        channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                buffer.load();
                // The buffer was mapped from position 0 over the full size, so remaining() equals
                // the file length.
                result = new byte[buffer.remaining()];
                buffer.get(result);
                buffer.clear();
            } 
        }
        return result;
    }
    
    private static void sleep(final long millis) throws InterruptedException {
        try {
            Thread.sleep(millis);
        } catch (final InterruptedException ex) {
            LOGGER.error("Thread sleep is interrupted", ex);
            throw ex;
        }
    }
}
