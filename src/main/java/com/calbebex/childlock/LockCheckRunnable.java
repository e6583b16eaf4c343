/*
 * Runs the service's lock check, then reposts itself on the service handler, so the check repeats
 * every CHECK_INTERVAL milliseconds until its callbacks are removed.
 */
package com.calbebex.childlock;

class LockCheckRunnable implements Runnable {

	final MainService service;

	LockCheckRunnable(MainService mainService) {
		this.service = mainService;
	}

	@Override
	public void run() {
		service.checkLock();
		service.handler.postDelayed(this, MainService.CHECK_INTERVAL);
	}
}
