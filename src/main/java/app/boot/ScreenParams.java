/*
 * Bundles the services and size limits that BaseScreen reads: sounds, tracker, shared assets,
 * strings and skin, plus the width and height bounds for its viewport.
 */
package app.boot;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AnalyticsTracker;
import app.core4.SoundManager;
import com.badlogic.gdx.Game;

public class ScreenParams {
    public final String name;
    public final Game game;
    public final AssetManager assets;
    public final SoundManager sounds;
    public final I18NBundle strings;
    public final Skin skin;
    /**
     * Null turns off the analytics bookkeeping in BaseScreen's show and hide.
     */
    public final AnalyticsTracker tracker;
    public final float minWidth;
    public float minHeight;
    public final float maxWidth;
    public float maxHeight;

    /**
     * Takes each maximum before its minimum but sorts both pairs, so swapped arguments still yield
     * min no greater than max. For example, widths 480 and 800 in either order give minWidth 480
     * and maxWidth 800; equal values set both fields alike.
     */
    public ScreenParams(String name,
                        Game game,
                        AssetManager assets,
                        SoundManager sounds,
                        I18NBundle strings,
                        Skin skin,
                        AnalyticsTracker tracker,
                        float _maxWidth,
                        float _minWidth,
                        float _maxHeight,
                        float _minHeight) {
        minHeight = Float.MAX_VALUE;
        maxHeight = Float.MAX_VALUE;
        this.tracker = tracker;
        this.name = name;
        this.assets = assets;
        this.sounds = sounds;
        this.strings = strings;
        this.skin = skin;
        this.game = game;
        if (_maxWidth > _minWidth) {
            minWidth = _minWidth;
            maxWidth = _maxWidth;
        } else {
            minWidth = _maxWidth;
            maxWidth = _minWidth;
        }
        if (_maxHeight > _minHeight) {
            minHeight = _minHeight;
            maxHeight = _maxHeight;
        } else {
            minHeight = _maxHeight;
            maxHeight = _minHeight;
        }
    }
}
