/*
 * Collects RxJava Disposables and disposes them together once. add stores an item in a lazily
 * created LinkedList until dispose runs; after that it disposes the item at once and returns
 * false. delete only unlinks an item, and remove unlinks and disposes it. dispose detaches the
 * list under the lock, then disposes every item outside it.
 */
package app.rx.disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class DisposableList implements Disposable, DisposableContainer {

	List<Disposable> disposables;

	volatile boolean disposed;

	@Override
	public boolean remove(Disposable b) {
		if (delete(b)) {
			b.dispose();
			return true;
		}
		return false;
	}

	@Override
	public boolean add(Disposable b) {
		Objects.requireNonNull(b, "d is null");
	    if (!disposed) {
	        synchronized (this) {
	        	if (!disposed) {
		            List<Disposable> set = disposables;
					if (set == null) {
						set = new LinkedList<>();
						disposables = set;
					}
					// Duplicates are kept, so an item added twice is disposed twice.
					set.add(b);
					return true;
		        }
	        }
	    }
	    // Reached once the container is disposed, so a late item is disposed rather than kept.
	    b.dispose();
	    return false;
	}

	@Override
	public boolean delete(Disposable b) {
		 Objects.requireNonNull(b, "Disposable item is null");
	    if (disposed) {
	        return false;
	    }
	    synchronized (this) {
	    	if (disposed) {
	    		return false;
	    	}
	    	List<Disposable> set = disposables;
       		// LinkedList.remove drops only the first matching entry.
       		if (set == null || !set.remove(b)) {
       			return false;
       		}
	    }
	    return true;
	}

	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		List<Disposable> set;
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			set = disposables;
			disposables = null;
		}

		disposeAll(set);
	}

	void disposeAll(List<Disposable> set) {
		if (set == null) {
			return;
		}
		// A throwing item does not stop the loop. Fatal errors rethrow at once, a single other
		// error goes through ExceptionHelper.wrapOrThrow, and several are bundled in a
		// CompositeException.
		List<Throwable> errors = null;
		for (Disposable task : set) {
			try {
                task.dispose();
            } catch (Throwable ex) {
            	Exceptions.throwIfFatal(ex);
            	if (errors == null) {
                errors = new ArrayList<>();
            	}
            	errors.add(ex);
            }
		}
		if (errors != null) {
			if (errors.size() == 1) {
				throw ExceptionHelper.wrapOrThrow(errors.get(0));
			}
			throw new CompositeException(errors);
		}
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

}
