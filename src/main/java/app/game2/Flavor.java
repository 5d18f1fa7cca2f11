/*
 * Value object pairing a flavor name with a fixed rating link, compared and hashed on both fields.
 */
package app.game2;

import java.util.Objects;

public final class Flavor {
    public final String name;
    public final String rateUri;

    public Flavor(String name) {
        this.name = name;
        rateUri = "https://play.google.com/store/apps/details?id=com.example.boardgames.lite";
    }


    @Override
    public final String toString() {
        return "Flavor(name=" + name + ", rateURI=" + rateUri + ')';
    }

    @Override
    public final int hashCode() {
        // Combines both fields as name hash × 31 + link hash, matching equals, which compares the
        // same two fields.
        return name.hashCode() * 31 + (rateUri == null ? 0 : rateUri.hashCode());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Flavor)) return false;
        if (!Objects.equals(name, ((Flavor) other).name)) return false;
        if (!Objects.equals(rateUri, ((Flavor) other).rateUri)) return false;
        return true;
    }
}
