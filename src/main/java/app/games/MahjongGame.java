/*
 * Registers the mahjong game with one icon per layout read from a UBJSON classpath resource, plus
 * a "layout" option accepting each layout's index. Layouts decode into PieceGroup objects either
 * all at once or by index, each slot word yielding two Edge triples. findGame finds an icon by
 * layout label with the constructor's id rule.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.UBJsonReader;
import icons.GameIcon;
import util.Random2;

public final class MahjongGame extends Game
{

	public MahjongGame(PlayerRegistry regReg)
	{
		super(regReg, "mahjong", 20, 0, 5, 7, 15, 0, 1);
		//Layouts
		Array<PieceGroup> layouts = MahjongGame.loadAllLayouts();
		int[] layoutIndices = new int[layouts.size];
		for (int i = 0; i < layouts.size; ++i) {
			// The label is lowercased with spaces turned into dots, e.g. "Big Tower" gives
			// lb.mahjong.big.tower; findGame relies on this rule.
			String id = "lb.mahjong." + layouts.get(i).label.toLowerCase().replaceAll(" ", ".");
			addPiece(new GameIcon(id, "icon-mahjong", Random2.range(1, 3600 * 1000)));
			layoutIndices[i] = i;
		}
		addValuesConstraint("layout", layoutIndices);
	}

	public static PieceGroup loadLayout(int layout) {
		PieceGroup pg = new PieceGroup();
		FileHandle locator = Gdx.files.classpath(
				"org/welvidex/bgl/res/mahjong.layouts");
		UBJsonReader reader = new UBJsonReader();
		reader.oldFormat = false;
		JsonValue layoutsBin = reader.parse(locator);

		// The resource is parsed again on every call; an index past the end yields null.
		if (layout >= layoutsBin.size) {
			pg = null;
		} else {

			JsonValue current = layoutsBin.get(layout);
			pg.label = current.getString("id");
			pg.weight = current.getFloat("level", -1.0f);
			JsonValue slots = current.get("slots");
			for (JsonValue slot = slots.child; slot != null; slot = slot.next) {
				int v = slot.asInt();
				// Each int packs two 6 + 5 + 5 bit entries: v = 2114 (2 + 1<<6 + 1<<11) gives
				// Edge(2, 1, 1) and Edge(0, 0, 0). Masking after the shift keeps the sign bit out
				// of the top field.
				pg.members.add(new Edge((v      ) & 0x3f,
						(v >>  6) & 0x1f,
						(v >> 11) & 0x1f));
				pg.members.add(new Edge((v >> 16) & 0x3f,
						(v >> 22) & 0x1f,
						(v >> 27) & 0x1f));
			}
		}
		return pg;
	}

	public static Array<PieceGroup> loadAllLayouts() {
		Array<PieceGroup> pieceGroups;
		FileHandle locator = Gdx.files.classpath(
				"org/welvidex/bgl/res/mahjong.layouts");
		UBJsonReader reader = new UBJsonReader();
		reader.oldFormat = false;
		JsonValue layoutsBin = reader.parse(locator);
		pieceGroups = new Array<PieceGroup>(layoutsBin.size);

		for (JsonValue current = layoutsBin.child; current != null; current = current.next) {
			PieceGroup pg = new PieceGroup();
			pg.label = current.getString("id");
			pg.weight = current.getFloat("level", -1.0f);
			JsonValue slots = current.get("slots");
			for (JsonValue slot = slots.child; slot != null; slot = slot.next) {
				int v = slot.asInt();
				pg.members.add(new Edge((v      ) & 0x3f,
						(v >>  6) & 0x1f,
						(v >> 11) & 0x1f));
				pg.members.add(new Edge((v >> 16) & 0x3f,
						(v >> 22) & 0x1f,
						(v >> 27) & 0x1f));
			}
			// Bounds are computed here for each layout; loadLayout skips this step.
			pg.computeBounds();
			pieceGroups.add(pg);
		}

		return pieceGroups;
	}

	public final GameIcon findGame(String pack)
	{
		final String name = "lb.mahjong." + pack.toLowerCase().replaceAll(" ", ".");
		for (int i = 0, n = this.pieces.size; i < n; i++) {
			final GameIcon item = this.pieces.get(i);
			if (item.id.equals(name))
				return item;
		}
		return null;
	}
}
