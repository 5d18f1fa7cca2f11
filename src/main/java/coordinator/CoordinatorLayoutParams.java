/*
 * Layout parameters for children of a CoordinatorLayout. Besides margins, they hold keyline,
 * gravity, anchor and inset-edge settings and an optional CoordinatorBehavior. The attribute
 * constructor reads these from XML. When a behavior class name is given, it resolves the name to a
 * full class name, creates the behavior reflectively through a shared constructor cache, and then
 * calls onAttachedToBehavior on it.
 */
package coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The params used by children of CoordinatorLayout.
 */
public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
	public boolean dodgeable;
	public boolean hasBehavior = false;
	public View anchorView;
	public CoordinatorBehavior behavior;
	public boolean mapped;
	public boolean insetsApplied;
	public int keyline = 0;
	public int gravity = 0;
	public View anchorDirectChild;
	public int insetEdge = -1;
	public final Rect insetRect = new Rect();
	public int keylineGravity = -1;
	public int anchorId, anchorGravity, anchorX, anchorY;

	public CoordinatorLayoutParams() {
		// -2 is WRAP_CONTENT for both width and height.
		super(-2, -2);
	}

	/**
	 * Edge 0 reports dodgeable and edge 1 reports mapped; any other value reports false.
	 */
	public boolean isEdgeEnabled(int edgeGravity) {
		switch (edgeGravity) {
			case 0:
				return dodgeable;
			case 1:
				return mapped;
			default:
				return false;
		}
	}

	public CoordinatorLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by position in the styleable array. Each default equals the field's
		// initial value, so a missing attribute leaves what the no-argument constructor would
		// have.
		final TypedArray a = context.obtainStyledAttributes(attrs, v.a_2.b);
		this.keyline = a.getInteger(0, 0);
		keylineGravity = a.getResourceId(1, -1);
		gravity = a.getInteger(2, 0);
		insetEdge = a.getInteger(6, -1);
		anchorX = a.getInt(5, 0);
		anchorY = a.getInt(4, 0);

		// hasBehavior is true whenever the attribute is present, even when its string is empty and
		// no behavior gets created.
		hasBehavior = a.hasValue(3);
		if (hasBehavior) {
			String behaviorName = a.getString(3);
			if (!TextUtils.isEmpty(behaviorName)) {
				// Example: with package app.demo, ".Dodge" becomes app.demo.Dodge, "x.y.Dodge"
				// stays as given, and "Dodge" gets the CoordinatorLayout.A prefix when that is
				// non-empty.
				String fullName;
				if (behaviorName.charAt(0) == '.') {
					// Relative to the app package. Prepend the app package name.
					fullName = context.getPackageName() + behaviorName;
				} else if (behaviorName.indexOf('.') >= 0) {
					// Fully qualified package
					fullName = behaviorName;
				} else if (!TextUtils.isEmpty(CoordinatorLayout.A)) {
					// Prepend the widget package name (if we have one)
					fullName = CoordinatorLayout.A + '.' + behaviorName;
				} else {
					fullName = behaviorName;
				}

				try {
					// Constructors are cached by full class name in the map held by
					// CoordinatorLayout.C, which is created on first use, so each class is looked
					// up once per map.
					Map constructors = (Map) CoordinatorLayout.C.get();
					if (constructors == null) {
						constructors = new HashMap<>();
						CoordinatorLayout.C.set(constructors);
					}
					Constructor c = (Constructor) constructors.get(fullName);
					if (c == null) {
						// The class is loaded without being initialised. Any lookup or
						// construction failure is rethrown as a RuntimeException naming the class.
						final Class<CoordinatorBehavior> clazz = (Class<CoordinatorBehavior>) Class.forName(fullName, false, context.getClassLoader());
						c = clazz.getConstructor(CoordinatorLayout.B);
						c.setAccessible(true);
						constructors.put(fullName, c);
					}
					behavior = (CoordinatorBehavior) c.newInstance(context, attrs);
				} catch (Exception e) {
					throw new RuntimeException("Could not inflate Behavior subclass " + fullName, e);
				}
			}
		}
		// Recycled only after every read; the TypedArray must not be touched afterwards.
		a.recycle();

		if (behavior != null) {
			// If we have a Behavior, dispatch that it has been attached
			behavior.onAttachedToBehavior(this);
		}
	}

	@SuppressWarnings("unused")
	public CoordinatorLayoutParams(CoordinatorLayoutParams p) {
		super(p);
	}

	public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams p) {
		super(p);
	}

	public CoordinatorLayoutParams(ViewGroup.LayoutParams p) {
		super(p);
	}
}
