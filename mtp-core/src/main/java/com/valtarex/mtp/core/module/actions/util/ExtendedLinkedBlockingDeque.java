package com.valtarex.mtp.core.module.actions.util;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LinkedBlockingDeque whose peeks can wait for an element. Every insertion wakes the waiting
 * peekers; the deque's own lock is private, so they wait on a lock of their own.
 */
public class ExtendedLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> implements ExtendedBlockingDeque<E> {

	private static final long serialVersionUID = 1L;

	private final ReentrantLock peekLock = new ReentrantLock();
	private final Condition notEmpty = peekLock.newCondition();

	@Override
	public E blockingPeek() throws InterruptedException {
		return blockingPeekFirst();
	}

	@Override
	public E blockingPeekFirst() throws InterruptedException {
		peekLock.lockInterruptibly();
		try {
			E e;
			while ((e = peekFirst()) == null) {
				notEmpty.await();
			}
			return e;
		} finally {
			peekLock.unlock();
		}
	}

	@Override
	public E blockingPeekLast() throws InterruptedException {
		peekLock.lockInterruptibly();
		try {
			E e;
			while ((e = peekLast()) == null) {
				notEmpty.await();
			}
			return e;
		} finally {
			peekLock.unlock();
		}
	}

	// add, addFirst, addLast, offer, push and put all end in one of the methods below.
	@Override
	public boolean offerFirst(E e) {
		return signalIf(super.offerFirst(e));
	}

	@Override
	public boolean offerLast(E e) {
		return signalIf(super.offerLast(e));
	}

	@Override
	public boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException {
		return signalIf(super.offerFirst(e, timeout, unit));
	}

	@Override
	public boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException {
		return signalIf(super.offerLast(e, timeout, unit));
	}

	@Override
	public void putFirst(E e) throws InterruptedException {
		super.putFirst(e);
		signalIf(true);
	}

	@Override
	public void putLast(E e) throws InterruptedException {
		super.putLast(e);
		signalIf(true);
	}

	// Newer JDKs insert addAll's elements without going through offerLast.
	@Override
	public boolean addAll(Collection<? extends E> c) {
		return signalIf(super.addAll(c));
	}

	private boolean signalIf(boolean added) {
		if (added) {
			peekLock.lock();
			try {
				notEmpty.signalAll();
			} finally {
				peekLock.unlock();
			}
		}
		return added;
	}
}
