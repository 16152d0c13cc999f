/*
 * Maps each internal failure to the public FiveAdListener.ErrorCode that listeners receive.
 * Several internal codes share one public code: all seven FIVE_DIRECTORY codes become
 * STORAGE_ERROR, and AD_DATA_UNREADABLE becomes INTERNAL_ERROR.
 */
package com.elvovia.adview.core;

import com.elvovia.adview.FiveAdListener;

/**
 * Internal error codes, each with the public code a listener receives.
 */
public enum ErrorCode {
    NETWORK_ERROR(FiveAdListener.ErrorCode.NETWORK_ERROR),
    NO_FILL(FiveAdListener.ErrorCode.NO_FILL),
    INVALID_STATE(FiveAdListener.ErrorCode.INVALID_STATE),
    /**
     * SdkAdRequestor reports ad JSON it cannot parse with this code, so listeners see such
     * failures as INTERNAL_ERROR.
     */
    AD_DATA_UNREADABLE(FiveAdListener.ErrorCode.INTERNAL_ERROR),
    FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_FILE_LENGTH_EXCEPTION(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_LOAD_DATA_UNEXPECTED_EOF(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_LOAD_DATA_INPUT_STREAM_READ_EXCEED_THRESHOLD(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_LOAD_DATA_OUT_OF_MEMORY(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_LOAD_DATA_SECURITY_EXCEPTION(FiveAdListener.ErrorCode.STORAGE_ERROR),
    FIVE_DIRECTORY_LOAD_DATA_IO_EXCEPTION(FiveAdListener.ErrorCode.STORAGE_ERROR);

    private final FiveAdListener.ErrorCode publicCode;

    ErrorCode(FiveAdListener.ErrorCode publicCode) {
        this.publicCode = publicCode;
    }

    /**
     * Passing a null code throws NullPointerException.
     */
    public static FiveAdListener.ErrorCode toPublicCode(ErrorCode code) {
        return code.publicCode;
    }
}
