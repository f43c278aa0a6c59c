package com.lanrato.riversdk.upload;

/**
 * Holder that lets callers reach the work order factory as Downloads.UploadWorkOrderFactory.
 */
public final class Downloads {

    private Downloads() {
    }

    /**
     * Nested subclass so the factory's static methods are reachable as
     * Downloads.UploadWorkOrderFactory; it is never instantiated.
     */
    public static class UploadWorkOrderFactory extends com.lanrato.riversdk.upload.UploadWorkOrderFactory {

        private UploadWorkOrderFactory() {
        }
    }
}
