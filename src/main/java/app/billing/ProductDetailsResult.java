/*
 * Unpacks a TaggedHolder, with details cast from the first slot and message cast from the second.
 */
package app.billing;

import app.core3.TaggedHolder;

public final class ProductDetailsResult {
    public final String message;
    public final ColoredPolygonActor details;

    public ProductDetailsResult(TaggedHolder pairExample) {
        details = (ColoredPolygonActor) pairExample.first;
        message = (String) pairExample.second;
    }
}
