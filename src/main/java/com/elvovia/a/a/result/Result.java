/*
 * Carries either a value or a FiveError, plus a success flag. Success leaves error null and
 * failure leaves value null, so callers check success before reading value.
 */
package com.elvovia.a.a.result;

import com.elvovia.adview.core.FiveError;

public class Result<T> {
    public boolean success;

    public FiveError error;

    public T value;

    protected Result() {
    }

    protected Result(final boolean success, final FiveError error, final T value) {
        this.success = success;
        this.error = error;
        this.value = value;
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(true, null, value);
    }

    public static <T> Result<T> failure(final FiveError error) {
        return new Result<>(false, error, null);
    }
}
