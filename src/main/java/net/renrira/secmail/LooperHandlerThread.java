package net.renrira.secmail;

import android.os.Handler;
import android.os.Looper;

import net.renrira.secmail.helper.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * This runnable starts a thread with its own Looper and sends that thread's Handler back through
 * the queue. Whoever waits on the queue can then post work to this thread.
 */
final class LooperHandlerThread implements Runnable {
	final Secmail secmail;

	/**
	 * The put below is the only write to this queue. A reader that takes from it blocks until the
	 * Handler exists.
	 */
	private final BlockingQueue handlerQueue;

	LooperHandlerThread(Secmail secmail, BlockingQueue queue) {
		this.secmail = secmail;
		this.handlerQueue = queue;
	}

	// Hands a Handler bound to this thread's looper to the waiting caller, then runs the loop.
	@Override
	public final void run() {
		// prepare must run before new Handler(). Otherwise the no-argument constructor finds no
		// looper on this thread and throws.
		Looper.prepare();
		try {
			// If put is interrupted, nothing reaches the queue, so a caller blocked on take waits
			// forever. The loop below still starts either way.
			this.handlerQueue.put(new Handler());
		} catch (InterruptedException e) {
			Logger.e("secmail", "", e);
		}
		// This call blocks for the life of the thread and returns only when the looper is quit.
		Looper.loop();
	}
}
