/*
 * Wraps a single error message string that is fixed at construction.
 */
package com.naver.plug.moot.model.sos;

public class SosError {
    public final String message;

    public SosError(String message) {
        this.message = message;
    }
}
