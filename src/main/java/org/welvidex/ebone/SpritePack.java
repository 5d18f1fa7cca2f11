package org.welvidex.ebone;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.Gdx;

public class SpritePack {

  private static final String TAG = "SpritePack";

  public final Array<SpriteDef> sprites = new Array<SpriteDef>();

  public final Array<SkinDef> skins = new Array<SkinDef>();

  /**
   * Create a empty sprite pack
   */
  public SpritePack() {
    // A new pack starts with one default SpriteDef.
    this.sprites.add(new SpriteDef());
  }

  /**
   * @param name
   * @return a sprite from its name. Returns null if not found.
   */
  public SpriteDef get(final String name) {

    // First sprite with a matching name wins; a miss is logged and returns null.
    for (int i = 0, n = this.sprites.size; i < n; i++) {
      final SpriteDef sprite = this.sprites.get(i);
      if (sprite.name.equals(name)) {
        return sprite;
      }
    }
    Gdx.app.log(TAG, "Sprite not found : '" + name + "'");
    return null;
  }

  /**
   * @param name
   * @return a skin from its name. Returns null if not found.
   */
  public SkinDef getSkin(final String name) {

    for (int i = 0, n = this.skins.size; i < n; i++) {
      final SkinDef skin = this.skins.get(i);
      if (skin.name.equals(name)) {
        return skin;
      }
    }
    Gdx.app.log(TAG, "Skin not found : '" + name + "'");
    return null;
  }

  /**
   * Sprites without skins resolve directly; each skinned sprite becomes one sprite per skin, each
   * with the skin name appended to its name.
   */
  public void resolveImages(final ImageResolver resolver) {
    SkinDef.SkinImageResolver skinResolver = null;
    // n is read once, so copies appended during the loop are not visited again.
    for (int i = 0, n = this.sprites.size; i < n; i++) {
      final SpriteDef sprite = this.sprites.get(i);
      final SkinDef[] sprSkins = sprite.getSkins();
      if (sprSkins.length == 0) {
        sprite.resolveImages(resolver);
      } else {
        // One wrapper is reused for all sprites; only its skin field changes per pass.
        if (skinResolver == null) {
          skinResolver = new SkinDef.SkinImageResolver(resolver);
        }
        SpriteDef dest;
        // One sprite per skin: the original keeps the first skin, copies get the others
        for (int is = sprSkins.length - 1; is >= 0; is--) {
          skinResolver.skin = sprSkins[is];

          if (is != 0) {
            // Index 0 comes last, so every copy is taken before the original's name is suffixed
            // and its images resolved.
            dest = sprite.newInstance();
            this.sprites.add(dest);
          } else {
            dest = sprite;
          }
          dest.name += skinResolver.skin.name;
          dest.resolveImages(skinResolver);
        }
      }
    }
  }
}
