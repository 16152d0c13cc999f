/*
 * Reads whole files from one directory into memory and reports failures as Result values instead
 * of throwing. loadData first asks getLength for the file size. It then opens the file that
 * getFile resolves and fills a buffer of exactly that size. I/O, security and out-of-memory
 * problems each become their own FiveError code.
 */
package com.elvovia.a.a.fileload;

import com.elvovia.adview.core.ErrorCode;
import com.elvovia.adview.core.FiveError;
import com.elvovia.a.a.result.Result;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Loads files stored in a directory.
 */
public class FileLoader {
    private static final String TAG = "com.elvovia.a.a.g.a";

    /**
     * Base directory for every name; in this code it is set only by the constructor.
     */
    private File directory;

    public FileLoader(final File directory) {
        this.directory = directory;
    }

    /**
     * Returns the full contents in a CachedData whose length is the size measured before reading;
     * a failure from getLength is passed through unchanged.
     */
    public final Result<CachedData> loadData(final String name) {
        BufferedInputStream bis = null;
        // get file length
        final Result<Integer> getLengthResult = getLength(name);
        if (!getLengthResult.success) {
            return Result.failure(getLengthResult.error);
        }
        // load from storage
        final File f = getFile(name);
        final int length = getLengthResult.value;
        try {
            // Allocating the whole file at once can throw OutOfMemoryError, which is caught below
            // and reported with its own error code.
            byte[] b = new byte[length];
            bis = new BufferedInputStream(new FileInputStream(f));
            int offset = 0;
            int num_attempts = 0;
            // A single read may return fewer bytes than asked, so reading repeats at the advancing
            // offset, at most 16 times: for length 100, reads of 60 then 40 end the loop with
            // offset 100 after two attempts.
            while (true) {
                if (offset >= length || num_attempts >= 16) {
                    break;
                }
                int chunk_size = length - offset;
                int bytesRead = bis.read(b, offset, chunk_size);
                // Reached when the file holds fewer bytes than were measured before reading.
                if (bytesRead < 0) {
                    // cached data has reached end
                    return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_UNEXPECTED_EOF));
                }
                offset += bytesRead;
                num_attempts += 1;
            }
            // Still short after 16 reads, so a failure is returned rather than a partial buffer.
            if (offset < length) {
                return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_INPUT_STREAM_READ_EXCEED_THRESHOLD));
            }
            // An existing zero-length file succeeds here with an empty array and no reads.
            return Result.success(new CachedData(b, length));
        } catch (final OutOfMemoryError e) {
            return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_OUT_OF_MEMORY,
                                                "File path: " + f.getAbsolutePath(), e));
        } catch (final SecurityException e) {
            return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_SECURITY_EXCEPTION,
                    "File path: " + f.getAbsolutePath(), e));
        } catch (final IOException e) {
            return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION,
                    "File path: " + f.getAbsolutePath(), e));
        } finally {
            // Runs on every path once the stream is open; a close failure is ignored because the
            // result is already decided.
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (final IOException e) {
                // ignore
            }
        }
    }

    /**
     * Builds the path only and does not check that the file exists.
     */
    public final File getFile(final String name) {
        return new File(directory, name);
    }

    /**
     * Only a SecurityException from the size query becomes a failure; package-private, so loadData
     * and same-package code call it.
     */
    final Result<Integer> getLength(final String name) {
        final File f = getFile(name);
        try {
            // File.length() returns 0 for a missing file; loadData then fails to open it.
            return Result.success((int)f.length());
        } catch (SecurityException ex) {
            return Result.failure(new FiveError(ErrorCode.FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION,
                    "File path: " + f.getAbsolutePath(), ex));
        }
    }
}
