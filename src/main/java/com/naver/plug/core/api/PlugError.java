package com.naver.plug.core.api;

/**
 * A failed API call (no answer, or an HTTP status other than 200); the callers only need to know it failed.
 */
public class PlugError {
}
