package com.camera.function.main.hdr;

/**
 * Thrown by HDRProcessor for a burst it cannot merge. The code tells the caller what to keep:
 * GLRender drops every frame on UNEQUAL_SIZES and saves what the list holds otherwise.
 */
public class HDRProcessorException extends Exception {
    /** fewer than two pictures: nothing to merge, the list is left as it was */
    public static final int INVALID_N_IMAGES = 0;
    /** the pictures differ in size, so their pixels do not line up */
    public static final int UNEQUAL_SIZES = 1;

    private final int code;

    public HDRProcessorException(int code) {
        super("HDR merge failed, code " + code);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
