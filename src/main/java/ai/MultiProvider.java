/*
 * Implements many unrelated interfaces in one class, and the int `type` chosen at construction
 * selects the behaviour of g, get and selectModule. The static helpers keep a packed count in a
 * BoardMetrics field through one shared atomic updater. In that field the count is stored shifted
 * left by one bit, and an odd raw value means the count is released: addReaders adds to it,
 * tryAcquire subtracts from it, and readCount decodes it. The instance methods cover shelf packing
 * of glyph regions, creation of a session config, module version choice, a settings summary and
 * logging of failed tasks, while several interface methods are empty or fixed.
 */
package ai;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.n0_2;
import androidx.lifecycle.q0_2;
import androidx.lifecycle.t0_2;
import androidx.preference.Preference;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.common.api.internal.v_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import b9.RetryPolicy;
import b9.SessionConfig;
import b9.SessionProvider;
import c1.Filter;
import g2.ExecutorWrapper;
import app.core.AppRegistry;
import ib.Intrinsics;
import i5.SettingsParser;
import j0.Backoff;
import l2.ClosedState;
import l2.ColoredPolygonActor;
import l4.ModelFactory;
import m3.ProvidedObject;
import app.util2.ModuleLoader;
import app.util2.ModuleSelection;
import app.util2.ModuleSelector;
import n1.Factory;
import n1.Spec;
import n1.Handle;
import o1.DefaultHandle;
import o3.Supplier;
import org.json.JSONObject;
import org.welvidex.fpack.lite.R;
import p2.GlyphPage;
import p2.GlyphPagePacker;
import p2.GlyphRegion;
import p2.GlyphShelf;
import p2.PageEntry;
import p2.PagePlacer;
import p4.ProvidedSingleton;
import pa.BoardMetrics;
import pa.LockException;
import t9.SessionGenerator;
import x0.CreationExtras;
import y0.SimpleViewModel;

public final class MultiProvider implements Metrics, Filter, Factory, PagePlacer, Supplier,
    ModelFactory, SettingsParser, v_2, ModuleSelector, Continuation, SessionProvider, t0_2 {

	public static MultiProvider instance;
	/**
	 * Read on every call to g, get and selectModule to pick a branch, for example 0 in g, 12 and
	 * 13 in get, and 18 in selectModule.
	 */
	public int type;
  
  public MultiProvider(int type) {
		this.type = type;
	}

	/**
	 * The second argument is ignored, so this behaves the same as the one-argument constructor.
	 */
	public MultiProvider(int type, Object ignored) {
		this.type = type;
	}

	/**
	 * Uses type 12, so get on a default instance returns a new ProvidedObject each time.
	 */
	public MultiProvider() {
		this(12, null);
	}

  /**
   * The context argument is not read; each call builds fresh backoff and retry objects and an
   * expiry one hour after the current wall-clock time.
   */
  public static SessionConfig createConfig(MultiProvider context) {
      Backoff backoffFactory = new Backoff(8, 4);
      RetryPolicy retryPolicy = new RetryPolicy(true, false, false);
      long sessionExpiry = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1L);
      return new SessionConfig(
              sessionExpiry,
              backoffFactory,
              retryPolicy,
              10.0,
              1.2,
              60
      );
  }

  public static SessionGenerator getSessionGenerator() {
      // Looks the generator up in the default registry, fails with the given message if the lookup
      // gives null, then casts it.
      Object instance = AppRegistry.getDefault().getProvider(SessionGenerator.class);
      Intrinsics.checkNotNullExpressionValue(instance, "Firebase.app[SessionGenerator::class.java]");
      return (SessionGenerator) instance;
  }

  public static void enqueueRecord(ColoredPolygonActor model, int endExclusive, int clipX, int clipY, int clipHeight, int clipWidth, long timestamp) {
    // Reuses a record from the model's pool, fills every field from the arguments (note the
    // parameter order clipHeight before clipWidth), then appends it to model.records.
    ClosedState record = (ClosedState) model.pool.obtain();
    record.timestamp = timestamp;
    record.clipHeight = clipHeight;
    record.clipX = clipX;
    record.clipY = clipY;
    record.endExclusive = endExclusive;
    record.clipWidth = clipWidth;
    model.records.add(record);
  }

  public static void addReaders(BoardMetrics lock, int id, int delta) {
    AtomicIntegerFieldUpdater updater = io.netty.buffer.f_2.r_3;
    // Adds first and validates afterwards, so the field briefly holds the new value even when this
    // call throws.
    int current = updater.getAndAdd(lock, delta);
    if (current != 2 && current != 4 && (current & 1) != 0) {
      throw new LockException(0, id);
    }
    // Catches a sum that wraps past the int range (for example raw Integer.MAX_VALUE - 1 plus 2
    // goes negative, below current) and a start at zero or below that stays non-negative; the
    // addition is reverted before throwing with the decoded count.
    if ((current <= 0 && current + delta >= 0) || (current >= 0 && current + delta < current)) {
      // Overflow: undo the addition before failing.
      updater.getAndAdd(lock, -delta);
      throw new LockException((current == 2 || current == 4 || (current & 1) == 0) ? (current >>> 1) : 0, id);
    }
  }

  public static boolean tryAcquire(BoardMetrics lock, int id) {
    for (;;) {
        AtomicIntegerFieldUpdater updater = io.netty.buffer.f_2.r_3;
        int cur = updater.get(lock);
        // owner is the decoded count, so a raw value of 6 gives 3.
        int owner = readCount(cur, id);
        if (id == owner) {
          // Subtracting exactly the whole count moves the field to the odd value 1, which marks it
          // released, and the method reports true.
          if (updater.compareAndSet(lock, cur, 1)) {
            return true;
          }
        }
        else {
          if (id >= owner) {
            throw new LockException(owner, -id);
          }
          // Partial subtraction: with raw 6 (count 3) and id 1 the field becomes 4 (count 2) and
          // the result is false; when id is at least the count the earlier branch throws instead.
          if (updater.compareAndSet(lock, cur, cur - (id << 1))) {
            return false;
          }
        }
        // A failed compare-and-set means another thread changed the field, so the loop yields and
        // retries from a fresh read.
        Thread.yield();
    }
  }

  public static int readCount(int state, int id) {
      // An odd raw state means the count has already been released.
      if (state != 2 && state != 4 && (state & 1) != 0) {
          throw new LockException(0, -id);
      }
      return state >>> 1;
  }

  @Override
public q0_2 g(Class modelClass) {
	// Type 0 builds n0_2(true); every other type builds a SimpleViewModel.
	switch(this.type) {
		default: return new SimpleViewModel();
		case 0: return new n0_2(true);
	}
}


/**
 * record and flush accept their arguments and do nothing.
 */
@Override
public void record(long timestamp, int t_minus_Y, int v_minus_Bmin, int w_minus_T, int h_minus_Y) {
}

@Override
public void flush() {
}


/**
 * These four getters have no value here and throw on every call.
 */
@Override
public int getFlags() {
    throw new UnsupportedOperationException();
}


@Override
public int getState() {
    throw new UnsupportedOperationException();
}

@Override
public int getLevel() {
    throw new UnsupportedOperationException();
}

@Override
public int getMode() {
    throw new UnsupportedOperationException();
}


@Override
public boolean isExpired(long currentTime) {
    return false;
}

@Override
public Object get() {
	// Types 12 and 13 create a new object on each call, and type 13 also starts a new
	// single-thread executor each time; every other type returns the shared
	// ProvidedSingleton.instance and throws if it has not been set.
	switch(this.type) {
		case 12: return new ProvidedObject();
        case 13: 
			return new ExecutorWrapper(Executors.newSingleThreadExecutor(), 1);
		default:
			ProvidedSingleton provided = ProvidedSingleton.instance;
			if (provided == null) {
				throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
			}
			return provided;
	}
}

@Override
public int getAmount() {
		return 1;
}


@Override
public q0_2 m(Class modelClass, CreationExtras extras) {
// The creation extras are ignored and creation goes to g for every type.
switch(this.type) {
	default: return g(modelClass);
}
}
@Override
public PageEntry insertRect(GlyphPagePacker packer, GlyphRegion rect) {
	GlyphRegion region = rect;
	Array<GlyphPage> pages = packer.pages;
		// Padding is removed from both sides of the page but added only once to the region, so the
		// region's padding acts as the gap to its neighbour. Example: padding 2 on a 256-wide page
		// leaves 252, and a 10x12 region occupies 12x14.
		int padding = packer.padding, paddingX2 = padding * 2;
		int pageWidth = packer.pageWidth - paddingX2, pageHeight = packer.pageHeight - paddingX2;

		int regionWidth = (int)region.width + padding, regionHeight = (int)region.height + padding;

		GlyphShelf bestShelf;
		for (int p = 0, pn = pages.size; p < pn; p++) {
			GlyphPage page = pages.get(p);

			Array<GlyphShelf> shelves = page.shelves;
			bestShelf = null;
			// Among the shelves that come before the last one, picks the lowest shelf that still
			// fits the region's height and leaves room to the right and below.
			for (int s = 0, sn = shelves.size - 1; s < sn; s++) { // Skip last shelf until bottom is locked.
				GlyphShelf current = shelves.get(s);
				if (current.x + regionWidth >= pageWidth) continue;
				if (current.y + regionHeight >= pageHeight) continue;
				if (regionHeight > current.height) continue;
				if (bestShelf == null || current.height < bestShelf.height) bestShelf = current;
			}

			if (bestShelf == null) { // Check last shelf.
				GlyphShelf shelf = shelves.peek();
				if (shelf.y + regionHeight >= pageHeight) continue;
				// The last shelf can grow taller to take the region if there is room to its right;
				// otherwise a new shelf starts directly under it when the page's height allows,
				// and failing both, the search moves to the next page.
				if (shelf.x + regionWidth < pageWidth) { // Fit in last shelf width.
					shelf.height = Math.max(shelf.height, regionHeight);
					bestShelf = shelf;
				} else if (shelf.y + shelf.height + regionHeight < pageHeight) { // Fit in bottom of page.
					bestShelf = new GlyphShelf();
					bestShelf.y = shelf.y + shelf.height;
					bestShelf.height = regionHeight;
					shelves.add(bestShelf);
				} else
					continue;
			}

			if (bestShelf != null) {
				// Places the region at the shelf's cursor and moves the cursor right by the padded
				// width.
				region.x = bestShelf.x;
				region.y = bestShelf.y;
				bestShelf.x += regionWidth;
				return page;
			}
		}

		// No shelf found, create new page.
		GlyphPage page = new GlyphPage(packer);
		// Each page made here starts with one shelf, which the last-shelf check reads through
		// peek. The region goes to the padded corner and the shelf cursor starts after it.
		pages.add(page);
		GlyphShelf shelf = new GlyphShelf();
		shelf.x = padding + regionWidth;
		shelf.y = padding;
		shelf.height = regionHeight;
		page.shelves.add(shelf);
		region.x = padding;
		region.y = padding;
		return page;
}

@Override
public String getType() {
	return "";
}

@Override
public Handle create(Spec spec) {
    // Return a Handle implementation (e.g., DefaultHandle)
    return new DefaultHandle(spec.first, spec.second, spec.third, spec.fourth);
}

@Override
public SessionConfig parseSettings(MultiProvider metadata, JSONObject jsonObject) {
    // The JSON content is not read; the result is the same as calling createConfig.
    return MultiProvider.createConfig(metadata);
}


@Override
public ModuleSelection selectModule(Context context, String moduleId, ModuleLoader loader) {
	switch(this.type) {
		// Type 18 prefers a local version, comparison -1, and asks for a remote version only when
		// no local one is found, comparison 1. When neither is found, comparison is not set here.
		case 18: 
			ModuleSelection selection = new ModuleSelection();
			if ((selection.localVersion = loader.findLocal(context, moduleId)) != 0) {
				selection.comparison = -1;
			} else if ((selection.remoteVersion = loader.findRemote(context, moduleId, true)) != 0) {
				selection.comparison = 1;
			}
			return selection;
		default:
			selection = new ModuleSelection();
			// Always queries both sources, passing false for remote when a local version exists.
			// Example: local 3 and remote 5 give comparison 1, while equal versions favour local
			// with -1.
			if ((selection.localVersion = loader.findLocal(context, moduleId)) != 0) {
				selection.remoteVersion = loader.findRemote(context, moduleId, false);
			} else {
				selection.remoteVersion = loader.findRemote(context, moduleId, true);
			}
			if (selection.localVersion == 0 && selection.remoteVersion == 0) {
				selection.comparison = 0;
			} else if (selection.localVersion >= selection.remoteVersion) {
				selection.comparison = -1;
			} else {
				selection.comparison = 1;
			}
			return selection;
	}
}

@Override
public CharSequence provideSummary(Preference preference) {
	// The checked value is null, which TextUtils.isEmpty treats as empty, so the summary is the
	// not_set string.
	return TextUtils.isEmpty(null) ? preference.a.getString(R.string.not_set) : null;
}


@Override
public Object then(Task task) {
	// The result is null either way; only a failed task is logged, together with its exception.
	if (task.isSuccessful()) return null;
	else {
			Log.e("FirebaseCrashlytics", "Error fetching settings.", task.getException());
			return null;
	}	
}
}
