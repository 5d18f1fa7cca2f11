/*
 * Describes one seat's player: a random or given UUID, a type, a display name, a skin path and two
 * colours. A copy made with the two-argument constructor gets its own id and records the source's
 * id in linkedId, which getLinkedOrId prefers. Equality and hashing cover every field except skin;
 * ordering uses name, then id.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.UUID;

public final class PlayerProfile implements Comparable {
	public final UUID id;
	/**
	 * The id of the profile this one was copied from, or null; a copy of a copy links to its
	 * direct source.
	 */
	public final UUID linkedId;
	/**
	 * isHuman returns false for a dirty profile, and dirty also takes part in equals and hashCode.
	 */
	public boolean dirty = false;
	public PlayerType type = PlayerType.Avatar;
	public String name = "Unnamed player";
	public String skinPath = "skin/player-boy";
	public volatile Skin skin;
	public Color hairColor = Color.RED;
	public Color bodyColor = Color.BLUE;

	public PlayerProfile() {
		this(UUID.randomUUID());
	}
	public PlayerProfile(UUID id) {
		this.id= id;
		this.linkedId =  null;
	}
	public PlayerProfile(UUID id, PlayerProfile profile) {
		this.id = id;
		this.linkedId = profile.id;
		this.type = profile.type;
		this.name = profile.name;
		this.skinPath = profile.skinPath;
		// The copy leaves dirty at false and shares the source's Skin and Color objects.
		this.skin = profile.skin;
		this.hairColor = profile.hairColor;
		this.bodyColor = profile.bodyColor;
	}

	public final boolean isGuest() { return this.type == PlayerType.Guest; }
	public final boolean isAi() { return this.type == PlayerType.Ai; }
	public final boolean isAvatar() { return this.type == PlayerType.Avatar; }
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

		PlayerProfile that = (PlayerProfile) o;
		if (this.dirty != that.dirty) return false;
		if (!this.id.equals(that.id)) return false;
		if (this.linkedId != null? !this.linkedId.equals(that.linkedId) : that.linkedId != null)
			return false;
		if (this.type != that.type)
			return false;
		if (!this.name.equals(that.name))
			return false;
		if (!this.skinPath.equals(that.skinPath))
			return false;
		if (!this.hairColor.equals(that.hairColor))
			return false;
		return this.bodyColor.equals(that.bodyColor);
	}
	@Override
	public final int hashCode() {
		// The hash depends on mutable fields, so a profile must not change while it is a key in a
		// hash-based collection.
		int result = id.hashCode();
		result = 31 * result + (linkedId != null ? linkedId.hashCode() : 0);
		result = 31 * result + (dirty ? 1 : 0);
		result = 31 * result + type.hashCode();
		result = 31 * result + name.hashCode();
		result = 31 * result + skinPath.hashCode();
		result = 31 * result + hairColor.hashCode();
		result = 31 * result + bodyColor.hashCode();
		return result;
	}
	@Override
	public final int compareTo(Object o) {
		PlayerProfile other = (PlayerProfile) o;
		int n = this.name.compareTo(other.name);
		// Profiles with equal names are ordered by id; an argument that is not a PlayerProfile
		// throws ClassCastException.
		return n != 0 ? n : this.id.compareTo( other.id);
	}

	public final UUID getLinkedOrId() {
		return linkedId == null ? id : linkedId;
	}
	public final boolean isHuman() {
		// Guests and avatars both count as human.
		return !dirty && !isAi();
	}
	/** isHuman under the name the card boards call it by (a seat played on this device by a person). */
	public final boolean isPlayable() {
		return isHuman();
	}
	public final void setColor(int index, Color color) {
		// Index 0 is hair and 1 is body; other indices change nothing.
		if(index==0 && color.equals(hairColor)||index==1&&color.equals( bodyColor))return;
		if(index==0)this.hairColor=color;
		if(index==1)this.bodyColor=color;
	}
	/**
	 * Resolves skinPath ("skin/name" or "skin/name/index") to a Drawable using the given Skin.
	 */
	public final Drawable resolveIcon(Skin skin) {
		String path = skinPath;
		try {
			String[] split = path.split("/");
			// "skin/player-boy" splits into two parts and yields the skin's drawable named
			// player-boy.
			if(split.length == 2 && "skin".equals(split[0])) return skin.getDrawable(split[1]);
			// Three parts name an atlas region and its index, as in "skin/name/2"; a non-numeric
			// index throws, and the error is logged.
			if(split.length == 3 && "skin".equals(split[0])) return new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable( skin.getAtlas().findRegion(split[1],Integer.parseInt(split[2])));
		} catch (Exception e) {
			Gdx.app.error("PlayerProfile","Failed to resolve icon: " + path,e);
		}
		// Any other path shape, or a failure, falls back to the icon-help drawable, which is
		// looked up outside the try.
		return skin.getDrawable("icon-help");
	}
	/**
	 * Resolves the player's icon with the player's skin, which must be set.
	 */
	public final Drawable playerIcon() {
		if (skin != null) return resolveIcon(skin);
		throw new GdxRuntimeException("Skin must be set before requesting player icon");
	}
}
