package com.valtarex.mtp.core.module.actions.util;

import java.util.concurrent.BlockingDeque;

/**
 * Extended Interface to the Blocking Deque to have methods block from peek actions
 */
public interface ExtendedBlockingDeque<E> extends BlockingDeque<E> {
	
	/**
	 * Blocking forms of peek, peekFirst and peekLast. Callers must handle interruption while
	 * waiting.
	 */
	E blockingPeek() throws InterruptedException;
	
	E blockingPeekFirst() throws InterruptedException;

	E blockingPeekLast() throws InterruptedException;
}
