/*
 * Describes one player: a UUID, an optional parent UUID, a Type, display name, icon path, two
 * preference colors and an online flag, plus a Skin used only to turn the icon path into a
 * Drawable. newChild and the two-argument constructor make a derived profile that copies the
 * parent's settings under a fresh id and records the parent's id. save writes the fields as
 * strings under "player.<id>." in a Preferences, and load reads them back from a caller-given
 * prefix, keeping current values for missing keys. Ordering goes by name then id, while equality
 * and hashing cover every field except the skin.
 */
package org.welvidex.bgl.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.UUID;

import unnamed.Drawable;
import unnamed.Keys;
import unnamed.Log;
import unnamed.Logging;
import unnamed.Preferences;
import unnamed.TextureRegionDrawable;

public class PlayerProfile implements Comparable<PlayerProfile> {

    private final UUID id;
    private final UUID parentId;
    private boolean online = false;
    private Type type = Type.Avatar;
    private String name = "Unnamed player";
    private String icon = "skin/player-boy";
    private Color prefColor1 = Color.F, prefColor2 = Color.m;

    /**
     * Volatile so a skin set by one thread is visible to another calling newIcon; it is excluded
     * from equals and hashCode and never saved.
     */
    private volatile Skin skin;

    public PlayerProfile(UUID id) {
        this.id = id;
        parentId = null;
    }

    /**
     * The copy starts offline whatever main's state, shares main's Skin and Color objects, and
     * points parentId at main itself, so a child of a child records the middle profile rather than
     * the first.
     */
    public PlayerProfile(UUID id, PlayerProfile main) {
        this.id = id;
        parentId = main.id;
        this.type = main.type;
        this.name = main.name;
        this.icon = main.icon;
        this.skin = main.skin;
        this.prefColor1 = main.prefColor1;
        this.prefColor2 = main.prefColor2;
    }

    public PlayerProfile() {
        this(UUID.randomUUID());
    }

    /**
     * Accepts "skin/<drawable>" for a named skin drawable or "skin/<region>/<index>" for an
     * indexed atlas region; "skin/player-boy" looks up the drawable "player-boy". Any other shape,
     * or an exception such as a non-numeric index, ends in the skin's "icon-help" drawable, with
     * the exception logged first.
     */
    public static Drawable resolveIcon(Skin skin, String icon) {
        try {
            String[] split = icon.split("/");
            if (split.length == 2 && "skin".equals(split[0])) {
                return skin.getDrawable(split[1]);
            } else if (split.length == 3 && "skin".equals(split[0])) {
                var atlas = skin.getAtlas();
                var region = atlas.findRegion(split[1], Integer.parseInt(split[2]));
                return new TextureRegionDrawable(region);
            }
        } catch (Exception e) {
            Logging.log.error("PlayerProfile", "Failed to resolve icon: " + icon, e);
        }
        return skin.getDrawable("icon-help");
    }

    /**
     * Profiles with equal name and id compare as 0 even when equals is false, e.g. when only
     * online or icon differ, so sorted sets treat them as one element.
     */
    @Override
    public int compareTo(PlayerProfile o) {
        int cmp = name.compareTo(o.name);
        if (cmp != 0) return cmp;
        return id.compareTo(o.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayerProfile that = (PlayerProfile) o;

        if (online != that.online) return false;
        if (!id.equals(that.id)) return false;
        if (parentId != null ? !parentId.equals(that.parentId) : that.parentId != null) return false;
        if (type != that.type) return false;
        if (!name.equals(that.name)) return false;
        if (!icon.equals(that.icon)) return false;
        if (!prefColor1.equals(that.prefColor1)) return false;
        return prefColor2.equals(that.prefColor2);

    }

    public String getIcon() {
        return icon;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID getParentId() {
        return parentId;
    }

    /**
     * Any n other than 0, such as 5 or -1, returns the second color.
     */
    public Color getPrefColor(int n) {
        return n == 0 ? prefColor1 : prefColor2;
    }

    /**
     * For a profile made by newChild this is its immediate parent's id; a profile without a parent
     * returns its own.
     */
    public UUID getRootId() {
        return parentId == null ? id : parentId;
    }

    public Skin getSkin() {
        return skin;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Mutable fields feed the hash, so renaming or toggling online on a profile held in a
        // HashSet or as a HashMap key leaves it in the wrong bucket.
        int result = id.hashCode();
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (online ? 1 : 0);
        result = 31 * result + type.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + icon.hashCode();
        result = 31 * result + prefColor1.hashCode();
        result = 31 * result + prefColor2.hashCode();
        return result;
    }

    public boolean isAI() {
        return type == Type.Ai;
    }

    public boolean isAvatar() {
        return type == Type.Avatar;
    }

    public boolean isGuest() {
        return type == Type.Guest;
    }

    /**
     * Guest and Avatar profiles both count while offline; any online profile does not.
     */
    public boolean isLocalHuman() {
        return !online && !isAI();
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Current field values serve as defaults, so keys absent from prefs leave fields unchanged. A
     * stored type "Human" is read as Avatar; any other name must match a Type constant exactly or
     * valueOf throws IllegalArgumentException before any field has changed. Colors go through
     * Color.m with the stored string or the current color's toString.
     */
    public void load(Preferences prefs, String prefix) {
        var stype = prefs.getString(Keys.join(prefix, "type"), type.name());
        type = stype.equals("Human") ? Type.Avatar : PlayerProfile.Type.valueOf(stype);
        name = prefs.getString(Keys.join(prefix, "name"), name);
        icon = prefs.getString(Keys.join(prefix, "icon"), icon);
        online = prefs.getBoolean(Keys.join(prefix, "online"), online);
        prefColor1 = Color.m(prefs.getString(Keys.join(prefix, "pref.color.1"), prefColor1.toString()));
        prefColor2 = Color.m(prefs.getString(Keys.join(prefix, "pref.color.2"), prefColor2.toString()));
    }

    public PlayerProfile newChild() {
        var id = UUID.randomUUID();
        return new PlayerProfile(id, this);
    }

    /**
     * Returns null, after logging, when no skin has been set; otherwise resolves the current icon
     * path through resolveIcon on each call.
     */
    public Drawable newIcon() {
        if (skin != null)
            return resolveIcon(skin);
        Log.error("Skin must be set before requesting player icon");
        return null;
    }

    /**
     * Writes six keys such as "player.<id>.name"; parentId and skin are not stored.
     */
    public void save(Preferences prefs) {
        var prefix = Keys.concat("player.", String.valueOf(id), ".");
        prefs.putString(prefix.concat("name"), name);
        prefs.putBoolean(prefix.concat("online"), online);
        prefs.putString(prefix.concat("icon"), icon);
        prefs.putString(prefix.concat("type"), type.name());
        prefs.putString(prefix.concat("pref.color.1"), prefColor1.toString());
        prefs.putString(prefix.concat("pref.color.2"), prefColor2.toString());
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * c must be non-null since equals is called on it first; an equal color keeps the current
     * instance, and n outside 0 and 1 changes nothing.
     */
    public void setPrefColor(int n, Color c) {
        if ((n == 0 && c.equals(prefColor1)) || (n == 1 && c.equals(prefColor2)))
            return;
        if (n == 0) prefColor1 = c;
        if (n == 1) prefColor2 = c;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Drawable resolveIcon(Skin skin) {
        return resolveIcon(skin, icon);
    }

    public enum Type {Guest, Ai, Avatar}
}
