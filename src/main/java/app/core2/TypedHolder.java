/*
 * Holds a type tag and one untyped target that each method casts to the role it needs. matchesAt
 * treats it as a matcher, the selection helpers as an int array, the accessors as an AppContext,
 * and type-5 toString as a BootstrapBase. The constructor picks the tag and target, so callers
 * must only use methods matching that target's class. Subclasses supply the ordering, the active
 * flag and the lifecycle observer hooks.
 */
package app.core2;

import android.content.Context;

import androidx.lifecycle.q_2;

import app.billing.BillingTransformer;

import app.common.Preconditions;

import app.measurement.ActionSet;
import app.measurement.AppContext;
import app.measurement.AppOwner;
import app.measurement.EventHandler;
import app.measurement.Logger2;
import app.measurement.MeasurementConfig;
import app.measurement.ServiceProvider;
import app.measurement.StorageService;

import app.net.BootstrapBase;
import app.net.ChannelSource;

import app.support.Affine2Pool;

import app.time.Clock;

import app.util.ClassNames;

import channel.ChannelHandler;
import channel.WorkerGroup;

import com.badlogic.gdx.utils.IntArray;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public abstract class TypedHolder implements ServiceProvider {
	public final int type;
	/**
	 * Cast on every use, so a call made for another role fails at the cast; indexOfMin replaces it
	 * with an int array.
	 */
	public Object target;

	public TypedHolder(Object target, int type) {
		super();
		this.type = type;
		this.target = target;
	}

	/**
	 * A null buffer, a negative offset or an offset past the end throws IllegalArgumentException;
	 * an offset equal to the length is allowed.
	 */
	public final boolean matchesAt(CharSequence buf, int offset) {
		if (buf == null || offset < 0 || buf.length() - offset < 0) {
			throw new IllegalArgumentException();
		} else {

			final AlquerqueState matcher = ((AlquerqueState) target);
			if (matcher == null) {
				return isActive();
			}
			final int r = matcher.evaluate(buf, offset);
			// Matcher result 0 means match and 1 means no match; any other result, like a missing
			// matcher, falls back to isActive().
			switch (r) {
			case 0:
				return true;
			case 1:
				return false;
			}
			return isActive();
		}
	}

	// Quickselect: returns the index of the k-th smallest value (1-based) in [left, right].
	public final int partitionSelect(final int left, final int right, final int k) {
		// Needs 1 <= k <= right-left+1 and reorders the array in place. Example with natural order
		// on [5,1,4] and k=1: the pivot is 4, partitioning gives [1,4,5], nleft=2 > k, so it
		// recurses on [0,0] and returns 0.
		if (left == right)
			return left;

		int lvalue = ((int[]) target)[left];
		int m = (left + right) / 2;
		int mvalue = ((int[]) target)[m];
		int rvalue = ((int[]) target)[right];

		// median of three
		if (compare(lvalue, mvalue) > 0) {
			// With left > mid, mid is the median when mid > right; otherwise the smaller of left
			// and right is the median.
			if (compare(mvalue, rvalue) <= 0) {
				if (compare(lvalue, rvalue) > 0)
					m = right;
				else
					m = left;
			}
		} else if (compare(lvalue, rvalue) <= 0) {
			if (compare(mvalue, rvalue) > 0)
				m = right;
		} else {
			m = left;
		}

		final int pivotValue = ((int[]) target)[m];
		swap(right, m);
		int storeIndex = left;

		for (int i = left; i < right; i++) {
			if (compare(((int[]) target)[i], pivotValue) < 0) {
				swap(storeIndex, i);
				storeIndex++;
			}
		}

		swap(right, storeIndex);

		// Pivot's 1-based rank in the range; the right-side recursion lowers k by this rank.
		final int nleft = storeIndex - left + 1;
		if (nleft != k) {
			if (k < nleft)
				storeIndex = partitionSelect(left, storeIndex - 1, k);
			else
				storeIndex = partitionSelect(storeIndex + 1, right, k - nleft);
		}

		return storeIndex;

	}

	/**
	 * Sorts the caller's backing array in place. An empty array gives -1 and one element gives 0
	 * without comparing; otherwise it returns the index of the lowest value under compare.
	 */
	public final int indexOfMin(final IntArray arr) {

		final int[] arr_items = arr.items;
		final int arr_size = arr.size;

		target = arr_items;

		return (1 >= arr_size ? arr_size - 1
				: partitionSelect(0, arr_size - 1, 1));
	}

	public abstract int compare(int i, int j);

	public final void swap(int i, int j) {
		int tmp = ((int[]) target)[i];
		((int[]) target)[i] = ((int[]) target)[j];
		((int[]) target)[j] = tmp;
	}

	public final MeasurementConfig getInfo() {
		return ((AppContext) target).config;
	}

	public final ActionSet getDisplay() {
		return ((AppContext) target).actionSet;
	}

	/**
	 * getHandler, getStorage, getLogger and getOwner run their field through an AppContext check
	 * before returning it; the other accessors return the field directly.
	 */
	public final EventHandler getHandler() {
		EventHandler h = ((AppContext) target).handler;
		AppContext.checkComponent(h);
		return h;
	}

	public final StorageService getStorage() {
		StorageService bs = ((AppContext) target).storage;
		AppContext.checkComponent(bs);
		return bs;
	}

	public void release() {
		AppOwner owner = ((AppContext) target).owner;
		AppContext.checkService(owner);
		owner.release();
	}

	@Override
	public String toString() {
		switch (this.type) {
		case 5: {
			StringBuilder builder = new StringBuilder();
			builder.append(ClassNames.simpleName(this));
			builder.append('(');
			WorkerGroup group = ((BootstrapBase) target).group;
			if (group != null) {
				builder.append("group: ");
				builder.append(ClassNames.simpleName(group));
				builder.append(", ");
			}
			ChannelSource channelFactory = ((BootstrapBase) target).channelFactory;
			if (channelFactory != null) {
				builder.append("channelFactory: ");
				builder.append(channelFactory);
				builder.append(", ");
			}
			SocketAddress localAddress = ((BootstrapBase) target).localAddress;
			if (localAddress != null) {
				builder.append("localAddress: ");
				builder.append(localAddress);
				builder.append(", ");
			}
			BootstrapBase bootstrap = (BootstrapBase) target;
			Map options;
			// Options are copied while holding their monitor; attrs are copied without a lock.
			synchronized (bootstrap.options) {
				options = BootstrapBase.copyOf(bootstrap.options);
			}
			if (!options.isEmpty()) {
				builder.append("options: ");
				builder.append(options);
				builder.append(", ");
			}
			Map attrs = BootstrapBase.copyOf(((BootstrapBase) target).attrs);
			if (!attrs.isEmpty()) {
				builder.append("attrs: ");
				builder.append(attrs);
				builder.append(", ");
			}
			ChannelHandler handler = ((BootstrapBase) target).handler;
			if (handler != null) {
				builder.append("handler: ");
				builder.append(handler);
				builder.append(", ");
			}
			// replace the trailing ", " with ")"
			if (builder.charAt(builder.length() - 1) == '(') {
				builder.append(')');
			} else {
				// Example: 'B(group: G, ' has ',' at length-2, so it becomes 'B(group: G) ' and
				// then 'B(group: G)'. With nothing listed, the result is 'B()'.
				builder.setCharAt(builder.length() - 2, ')');
				builder.setLength(builder.length() - 1);
			}
			return builder.toString();
		}
		default:
			return super.toString();
		}
	}

	@Override
	public final Context getContext() {
		return ((AppContext) target).context;
	}

	@Override
	public final Clock getClock() {
		return ((AppContext) target).clock;
	}

	@Override
	public final BillingTransformer getTransformer() {
		return ((AppContext) target).transformer;
	}

	@Override
	public final Logger2 getLogger() {
		Logger2 logger = ((AppContext) target).logger;
		AppContext.checkService(logger);
		return logger;
	}

	@Override
	public final AppOwner getOwner() {
		AppOwner owner = ((AppContext) target).owner;
		AppContext.checkService(owner);
		return owner;
	}

	public TypedHolder(AppContext target) {
		this.type = 4;
		Preconditions.checkNotNull(target);
		this.target = target;
	}

	public TypedHolder(BootstrapBase bootstrap) {
		this.type = 5;
		if (bootstrap == null) {
			throw new NullPointerException("bootstrap");
		}
		this.target = bootstrap;
	}

	/**
	 * Type 6 leaves target null, 7 builds an Affine2Pool bound to this holder, and any other type
	 * starts with an AtomicReference holding null.
	 */
	public TypedHolder(int type) {
		this.type = type;
		if (type != 6) {
			if (type != 7) {
				target = new AtomicReference<>();
				return;
			}
			target = new Affine2Pool(this, 3);
		}
	}

	public abstract void addObserver(q_2 observer);

	public abstract boolean isActive();

	public abstract androidx.lifecycle.l_2 getLifecycle();

	public abstract void removeObserver(q_2 observer);

}
