/*
 * Lists the avatars in session.b.a_4 whose d() is true as three parallel arrays of id, name and
 * icon, so index i describes the same avatar in each array. The no-arg constructor leaves all
 * three arrays null.
 */
package org.welvidex.fpack.network.messages;

import org.welvidex.a.d.aj;
import org.welvidex.a.d.c;

public class AvatarList {

	/**
	 * Avatar names.
	 */
	public String names[];
	public String ids[];
	public String icons[];

	public AvatarList() {
	}

	public AvatarList(c session) {
		// The first pass only counts the matches, so the arrays are sized exactly; for example, 5
		// avatars with 2 matches give arrays of length 2.
		int count = 0;
		for (int i = 0, n = session.b.a_4.size; i < n; i++) {
			aj avatar = session.b.a_4.get(i);
			count += avatar.d() ? 1 : 0;
		}
		this.ids = new String[count];
		this.names = new String[count];
		this.icons = new String[count];
		// count is reused as the write index, so this pass must apply the same d() test in the
		// same order.
		count = 0;
		for (int i = 0, n = session.b.a_4.size; i < n; i++) {
			aj avatar = session.b.a_4.get(i);
			if (avatar.d()) {
				this.ids[count] = avatar.a_4;
				this.names[count] = avatar.d;
				this.icons[count] = avatar.e;
				count++;
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AvatarList {");
		// Names are joined with commas; for example, names "Ann" and "Bo" give "AvatarList {Ann,
		// Bo}".
		for (int i = 0, n = names.length; i < n; i++) {
			if (i > 0)
				builder.append(", ");
			builder.append(names[i]);
		}
		builder.append("}");
		return builder.toString();
	}

}
