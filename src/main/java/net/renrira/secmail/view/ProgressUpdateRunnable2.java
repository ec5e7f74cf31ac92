package net.renrira.secmail.view;

final class ProgressUpdateRunnable2 implements Runnable {
    final ProgressHandler handler;
    private final int progress;

    ProgressUpdateRunnable2(ProgressHandler progresshandler, int i) {
        handler = progresshandler;
        progress = i;

    }

    public final void run() {

        // Nothing is shown while fullSize is 0. Once 100 is reached, done latches so later values
        // cannot move the bar back.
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
