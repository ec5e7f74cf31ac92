/*
 * Applies a percentage to the attachment progress bar; it does nothing while fullSize is zero, and
 * pins the bar at 100 once a value reaches 100 or done is set.
 */
package net.renrira.secmail.view;

final class AttachmentProgressRunnable implements Runnable {
    final ProgressHandler handler;
    private final int progress;

    AttachmentProgressRunnable(ProgressHandler progresshandler, int i) {
        handler = progresshandler;
        progress = i;

    }

    public final void run() {

        if (handler.attachmentView.fullSize != 0L) {
            if (progress < 100 && !handler.done) {
                handler.attachmentView.progressBar.setProgress(progress);

            } else {
                handler.attachmentView.progressBar.setProgress(100);
                handler.done = true;
            }
        }
    }
}
