// Stand-in for the campmobile SOS upload library (called members only).
package com.campmobile.core.sos.library.model;

/**
 * Transfer figures of one file (none are read here).
 */
public class FileDataTransferInfo {
}
