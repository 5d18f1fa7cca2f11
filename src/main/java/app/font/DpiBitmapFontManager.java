package app.font;

import app.html.HtmlWidget;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Pixmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;


import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;



import java.util.Iterator;

import com.badlogic.gdx.files.FileHandle;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;

import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class DpiBitmapFontManager implements Disposable {
   public final Array<TextureRegion> regions = new Array<>();
   public final Array<FrameBuffer> frameBuffers = new Array<>();
   public final ObjectMap<Label.LabelStyle, Label.LabelStyle> labelStyles = new ObjectMap<>();
   public final ObjectMap<TextButton.TextButtonStyle, TextButton.TextButtonStyle> textButtonStyles = new ObjectMap<>();
   public final ObjectMap<CheckBox.CheckBoxStyle, CheckBox.CheckBoxStyle> checkBoxStyles = new ObjectMap<>();
   public final ObjectMap<TextField.TextFieldStyle, TextField.TextFieldStyle> textFieldStyles = new ObjectMap<>();
   public final ObjectMap<List.ListStyle, List.ListStyle> listStyles = new ObjectMap<>();
   public final Array<FontConfig> fontConfigs = new Array<>();
   public int sizeHint = 0;
   public final ActivityHolder context;
   public final Skin skin;
   public int pageWidth;
   public int pageHeight;
   public int maxTextureSize = -1;
   public int minFilter = 1;
   public int magFilter = 1;
   public boolean mipMapped = false;
   public boolean debug = false;

   public DpiBitmapFontManager(ActivityHolder context, Skin skin) {
      this.context = context;
      this.skin = skin;
   }

   public void addFontConfig(FontConfig config) {
      this.skin.add(config.id + "-oversample", new ScalableFont(), BitmapFont.class);
      FontConfig childConfig = new FontConfig(
         config.id + "-oversample",
         config.fontFile,
         config.size * 2,
         config.borderWidth * 2,
         config.characters,
         config.shadowOffsetX * 2,
         config.shadowOffsetY * 2,
         config.options
      );
      childConfig.oversampled = true;
      this.fontConfigs.add(childConfig);
      this.fontConfigs.add(new FontConfig(config.id, childConfig.id, config.size, config.borderWidth));
   }

   public boolean fitPageSize(int widthHint) {
      int previousPageWidth = this.pageWidth;
      int previousPageHeight = this.pageHeight;
      int log2Width = Integer.numberOfTrailingZeros(MathUtils.nextPowerOfTwo(widthHint));
      int desiredLog2Width = log2Width / 2;
      int desiredLog2Height = log2Width - desiredLog2Width;
      this.pageWidth <<= desiredLog2Width;
      this.pageHeight <<= desiredLog2Height;

      while (this.pageWidth > this.maxTextureSize && this.pageHeight < this.maxTextureSize) {
         this.pageWidth /= 2;
         this.pageHeight *= 2;
      }

      while (this.pageHeight > this.maxTextureSize && this.pageWidth < this.maxTextureSize) {
         this.pageHeight /= 2;
         this.pageWidth *= 2;
      }

      this.pageWidth = MathUtils.clamp(this.pageWidth, 1, this.maxTextureSize);
      this.pageHeight = MathUtils.clamp(this.pageHeight, 1, this.maxTextureSize);
      return previousPageWidth != this.pageWidth || previousPageHeight != this.pageHeight;
   }

   public void generateFonts(int width, int height, float displayScale, BitmapFontData[] resultFonts) {
      if (this.debug) {
         Gdx.app
            .log(
               "DPIBitmapFontManager",
               "Generating fonts for " + displayScale + " display scale with texture format " + Pixmap.Format.RGBA8888 + " on a page of " + width + "x" + height
            );
      }

      if (!(displayScale <= 0.01F)) {
         this.dispose();
         PixmapPacker packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, 2, false);
         FileHandle lastFontFile = null;
         GlyphRenderer glyphRenderer = null;
         boolean useOversample = false;
         int pixelsWritten = 0;

         for (int i = 0; i < this.fontConfigs.size; i++) {
            FontConfig config = this.fontConfigs.get(i);
            config.updateScale(displayScale);
            config.packer = packer;
            config.minFilter = this.minFilter;
            config.magFilter = this.magFilter;
            config.mipMapped = this.mipMapped;
            if (config.borderWidth > 0.0F) {
               packer.getTransparentColor().set(config.borderColor);
               packer.getTransparentColor().a = 0.0F;
            }

            useOversample |= config.oversampled;
            resultFonts[i] = null;
            if (config.parent != null) {
               for (int p = 0; p < i && resultFonts[i] == null; p++) {
                  if (this.fontConfigs.get(p).id.equals(config.parent)) {
                     BitmapFontData parentFont = resultFonts[p];
                     float scale = (float)this.fontConfigs.get(i).size / this.fontConfigs.get(p).size;
                     resultFonts[i] = new BitmapFontData();
                     resultFonts[i].imagePaths = parentFont.imagePaths;
                     resultFonts[i].fontFile = parentFont.fontFile;
                     resultFonts[i].flipped = parentFont.flipped;
                     resultFonts[i].padTop = parentFont.padTop;
                     resultFonts[i].padRight = parentFont.padRight;
                     resultFonts[i].padBottom = parentFont.padBottom;
                     resultFonts[i].padLeft = parentFont.padLeft;
                     resultFonts[i].lineHeight = parentFont.lineHeight;
                     resultFonts[i].capHeight = parentFont.capHeight;
                     resultFonts[i].ascent = parentFont.ascent;
                     resultFonts[i].descent = parentFont.descent;
                     resultFonts[i].down = parentFont.down;
                     resultFonts[i].blankLineScale = parentFont.blankLineScale;
                     resultFonts[i].scaleX = parentFont.scaleX;
                     resultFonts[i].scaleY = parentFont.scaleY;
                     resultFonts[i].markupEnabled = parentFont.markupEnabled;
                     resultFonts[i].cursorX = parentFont.cursorX;
                     System.arraycopy(parentFont.glyphs, 0, resultFonts[i].glyphs, 0, parentFont.glyphs.length);
                     resultFonts[i].missingGlyph = parentFont.missingGlyph;
                     resultFonts[i].spaceXadvance = parentFont.spaceXadvance;
                     resultFonts[i].xHeight = parentFont.xHeight;
                     resultFonts[i].breakChars = parentFont.breakChars;
                     resultFonts[i].xChars = parentFont.xChars;
                     resultFonts[i].capChars = parentFont.capChars;
                     resultFonts[i].setScale(parentFont.scaleX * scale, parentFont.scaleX * scale);
                     break;
                  }
               }

               if (resultFonts[i] == null) {
                  throw new GdxRuntimeException("Invalid child font; parent was not found before it");
               }
            } else {
               if (glyphRenderer == null || !lastFontFile.equals(config.fontFile)) {
                  lastFontFile = config.fontFile;
                  Typeface typeface = Typeface.createFromAsset(this.context.activity.getAssets(), lastFontFile.path());
                  glyphRenderer = new GlyphRenderer(typeface);
                  if (this.debug) {
                     Gdx.app.debug("DPIBitmapFontManager", "> Creating generator for font file: " + lastFontFile);
                  }
               }

               BitmapFontData font = new BitmapFontData();
               char[] glyphChars = config.characters.toCharArray();
               int charCount = glyphChars.length;
               Paint p = new Paint();
               p.setTypeface(glyphRenderer.typeface);
               p.setTextSize(config.size);
               p.setFakeBoldText(false);
               p.setAntiAlias(true);
               p.setARGB(255, 255, 255, 255);
               p.setHinting(1);
               p.setSubpixelText(true);
               p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
               Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
               float lineHeight = p.getFontMetrics(fontMetrics);
               font.ascent = fontMetrics.top;
               font.descent = -fontMetrics.bottom;
               font.lineHeight = lineHeight + 0.0F;
               font.spaceXadvance = p.measureText(" ");

               for (int x = 0; x < font.xChars.length; x++) {
                  if (p.hasGlyph(Character.toString(font.xChars[x]))) {
                     p.getTextBounds(font.xChars, x, 1, glyphRenderer.bounds);
                     font.xHeight = glyphRenderer.bounds.height();
                     break;
                  }
               }

               if (font.xHeight == 0.0F) {
                  throw new GdxRuntimeException("No x-height character found in font");
               }

               for (int x = 0; x < font.capChars.length; x++) {
                  if (p.hasGlyph(Character.toString(font.capChars[x]))) {
                     p.getTextBounds(font.capChars, x, 1, glyphRenderer.bounds);
                     font.capHeight = glyphRenderer.bounds.height();
                     break;
                  }
               }

               if (font.capHeight == 1.0F) {
                  throw new GdxRuntimeException("No cap character found in font");
               }

               font.ascent -= font.capHeight;
               font.down = -font.lineHeight;
               PixmapPacker targetPacker = config.packer;
               if (targetPacker == null) {
                  int pageSize = MathUtils.nextPowerOfTwo((int)Math.sqrt((int)Math.ceil(font.lineHeight) * (int)Math.ceil(font.lineHeight) * charCount));
                  targetPacker = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 2, false);
                  targetPacker.getTransparentColor().set(config.color);
                  targetPacker.getTransparentColor().a = 0.0F;
                  if (config.borderWidth > 0.0F) {
                     targetPacker.getTransparentColor().set(config.borderColor);
                     targetPacker.getTransparentColor().a = 0.0F;
                  }
               }

               int maxWidth = 0;

               for (int x = 0; x < config.characters.length(); x++) {
                  p.getTextBounds(config.characters, x, x + 1, glyphRenderer.bounds);
                  maxWidth = Math.max(maxWidth, glyphRenderer.bounds.width());
               }

               Bitmap bitmap = Bitmap.createBitmap(Math.max(1, maxWidth), (int)Math.max(1.0F, font.lineHeight + 0.0F + 0.0F), Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(bitmap);
               int[] glyphHeights = new int[charCount];

               for (int ix = 0; ix < charCount; ix++) {
                  p.getTextBounds(Character.toString(glyphChars[ix]), 0, 1, glyphRenderer.bounds);
                  glyphHeights[ix] = glyphRenderer.bounds.height();
                  if (glyphChars[ix] == 0) {
                     bitmap.eraseColor(android.graphics.Color.argb(0, 255, 255, 255));
                     Glyph alreadyGlyph = glyphRenderer.renderGlyph(p, canvas, bitmap, fontMetrics, '\u0000', config, targetPacker);
                     if (alreadyGlyph != null && alreadyGlyph.width != 0 && alreadyGlyph.height != 0) {
                        font.setGlyph(0, alreadyGlyph);
                        font.missingGlyph = alreadyGlyph;
                     }
                  }
               }

               // Render the tallest remaining glyph first so the packer fills rows efficiently
               int hGlyphChars;
               while (charCount > 0) {
                  int maxHeight = glyphHeights[0];
                  int maxIndex = 0;

                  for (int ix = 1; ix < charCount; ix++) {
                     if (glyphHeights[ix] > maxHeight) {
                        maxHeight = glyphHeights[ix];
                        maxIndex = ix;
                     }
                  }

                  char ch = glyphChars[maxIndex];
                  bitmap.eraseColor(android.graphics.Color.argb(0, 255, 255, 255));
                  Glyph g = glyphRenderer.renderGlyph(p, canvas, bitmap, fontMetrics, ch, config, targetPacker);
                  if (g != null) {
                     font.setGlyph(ch, g);
                  }

                  hGlyphChars = glyphChars[maxIndex];
                  glyphChars[maxIndex] = glyphChars[--charCount];
                  glyphChars[charCount] = (char)hGlyphChars;
                  glyphHeights[maxIndex] = glyphHeights[charCount];
               }

               Array<TextureRegion> pages = new Array<>();
               synchronized (targetPacker) {
                  targetPacker.updatePageTextures(filter(config.minFilter), filter(config.magFilter), config.mipMapped);

                  for (int pagesIx = 0; pagesIx < targetPacker.getPages().size; pagesIx++) {
                     pages.add(new TextureRegion(targetPacker.getPages().get(pagesIx).getTexture()));
                  }
               }

               Glyph spaceGlyph = font.getGlyph(' ');
               if (spaceGlyph == null) {
                  spaceGlyph = new Glyph();
                  spaceGlyph.xadvance = (int)font.spaceXadvance;
                  spaceGlyph.id = 32;
                  font.setGlyph(32, spaceGlyph);
               }

               if (spaceGlyph.width == 0) {
                  spaceGlyph.width = (int)(spaceGlyph.xadvance + font.padRight);
               }

               bitmap.recycle();
               resultFonts[i] = font;
               font.setScale(displayScale, displayScale);
               if (this.debug) {
                  if (" ".equals(config.characters)) {
                     Gdx.app
                        .debug("DPIBitmapFontManager", "> '" + config.id + "' font pixel size is too small (" + config.size + "px) => skipped");
                  } else {
                     Gdx.app
                        .debug("DPIBitmapFontManager", "> '" + config.id + "' font pixel size is " + config.size + "px / " + config.borderWidth + "px border");
                  }

                  for (int x = 0; x < resultFonts[i].glyphs.length; x++) {
                     Glyph[] page = resultFonts[i].glyphs[x];
                     if (page != null) {
                        for (int ix = 0; ix < page.length; ix++) {
                           Glyph letterGlyph = page[ix];
                           if (letterGlyph != null && letterGlyph.height != 0 && letterGlyph.width != 0) {
                              pixelsWritten += (letterGlyph.height + packer.getPadding()) * (letterGlyph.width + packer.getPadding());
                           }
                        }
                     }
                  }
               }
            }
         }

         if (useOversample) {
            int maxGlyphWidth = 0;
            int maxGlyphHeight = 0;

            for (int ix = 0; ix < this.fontConfigs.size; ix++) {
               if (this.fontConfigs.get(ix).oversampled) {
                  for (int x = 0; x < resultFonts[ix].glyphs.length; x++) {
                     Glyph[] page = resultFonts[ix].glyphs[x];
                     if (page != null) {
                        for (int ixx = 0; ixx < page.length; ixx++) {
                           Glyph letterGlyph = page[ixx];
                           if (letterGlyph != null) {
                              if (letterGlyph.width > maxGlyphWidth) {
                                 maxGlyphWidth = letterGlyph.width;
                              }

                              if (letterGlyph.height > maxGlyphHeight) {
                                 maxGlyphHeight = letterGlyph.height;
                              }
                           }
                        }
                     }
                  }
               }
            }

            packer.updatePageTextures(filter(this.minFilter), filter(this.magFilter), this.mipMapped);
            SpriteBatch spriteBatch = new SpriteBatch();
            // Averages four neighbouring texels to downsample the oversampled glyphs
            String fragShader = "#ifdef GL_ES\n#define LOWP lowp\nprecision mediump float;\n#else\n#define LOWP \n#endif\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\nconst float dx="
               + 0.5F / width
               + ";\nconst float dy="
               + 0.5F / height
               + ";\nvoid main()\n{\n  vec4 col = texture2D(u_texture, vec2(v_texCoords.x - dx, v_texCoords.y - dy))\n           + texture2D(u_texture, vec2(v_texCoords.x + dx, v_texCoords.y - dy))\n           + texture2D(u_texture, vec2(v_texCoords.x - dx, v_texCoords.y + dy))\n           + texture2D(u_texture, vec2(v_texCoords.x + dx, v_texCoords.y + dy));\n  gl_FragColor = v_color * col / 4.0;\n}";
            ShaderProgram whiteToAlpha = new ShaderProgram(
               "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\nuniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n\nvoid main()\n{\n   v_color = a_color;\n   v_color.a = v_color.a * (255.0/254.0);\n   v_texCoords = a_texCoord0;\n   gl_Position =  u_projTrans * a_position;\n}\n",
               fragShader
            );
            if (!whiteToAlpha.isCompiled()) {
               throw new IllegalArgumentException("Error compiling shader: " + whiteToAlpha.getLog());
            }

            OrthographicCamera camera = new OrthographicCamera(width, height);
            camera.position.add(width / 2, height / 2, 0.0F);
            camera.update();
            spriteBatch.setProjectionMatrix(camera.combined);

            for (int ixx = 0; ixx < packer.getPages().size; ixx++) {
               Texture rd = packer.getPages().get(ixx).getTexture();
               FrameBuffer buffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
               buffer.begin();
               spriteBatch.begin();
               Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
               Gdx.gl.glClear(16384);

               for (int m = 0; m < 2; m++) {
                  spriteBatch.setShader(m == 0 ? null : whiteToAlpha);

                  for (int n = 0; n < this.fontConfigs.size; n++) {
                     if (this.fontConfigs.get(n).oversampled == (m == 1)) {
                        BitmapFontData render = resultFonts[n];
                        Glyph[][] hGlyphArray = render.glyphs;
                        int hGlyphCount = hGlyphArray.length;
                        int glyphIndex = 0;

                        while (glyphIndex < hGlyphCount) {
                           Glyph[] gArray = hGlyphArray[glyphIndex];
                           if (gArray != null) {
                              int x = 0;

                              while (true) {
                                 int y = gArray.length;
                                 if (x >= y) {
                                    break;
                                 }

                                 Glyph g = gArray[x];
                                 if (g != null && g.height > 0 && g.width > 0 && g.page == ixx) {
                                    // Copy the glyph's region of the page onto the same rectangle of the frame buffer
                                    float left = g.srcX;
                                    float bottom = g.srcY;
                                    float regionWidth = g.width;
                                    float regionHeight = g.height;
                                    float u = left / rd.getWidth();
                                    float v = (g.srcY + g.height) / (float)rd.getHeight();
                                    float u2 = (g.srcX + g.width) / (float)rd.getWidth();
                                    float v2 = bottom / rd.getHeight();
                                    spriteBatch.draw(rd, left, bottom, regionWidth, regionHeight, u, v2, u2, v);
                                 }
                                 x++;
                              }
                           }
                           glyphIndex++;
                        }
                     }
                  }
               }

               spriteBatch.end();
               rd.dispose();
               int wdW = Gdx.graphics.getWidth();
               int wdH = Gdx.graphics.getHeight();
               Gdx.gl.glBindFramebuffer(36160, 0);
               Gdx.gl.glViewport(0, 0, wdW, wdH);
               this.frameBuffers.add(buffer);
               this.regions.add(new TextureRegion(buffer.getColorBufferTexture()));
            }

            spriteBatch.dispose();
            whiteToAlpha.dispose();
         } else {
            packer.updatePageTextures(filter(this.minFilter), filter(this.magFilter), this.mipMapped);
            Iterator iterator = packer.getPages().iterator();

            while (iterator.hasNext()) {
               PixmapPacker.Page page = (PixmapPacker.Page)iterator.next();
               this.regions.add(new TextureRegion(page.getTexture()));
            }
         }

         packer.dispose();
         if (this.debug) {
            int sizeHintFloat = (int)(pixelsWritten * displayScale * displayScale);
            if (this.regions.size == 1 && sizeHintFloat > this.sizeHint) {
               this.sizeHint = sizeHintFloat;
            }

            Gdx.app
               .log(
                  "DPIBitmapFontManager",
                  ""
                     + "> Size hint: "
                     + sizeHintFloat
                     + ", with an usage ratio of "
                     + (int)(100 * pixelsWritten / (width * height * this.regions.size))
                     + "% on "
                     + this.regions.size
                     + " page(s) of "
                     + width
                     + "x"
                     + height
                     + " (current size hint: "
                     + this.sizeHint
                     + ")"
               );
         }
      }
   }

   // Texture filters are written as TextureFilter ordinal + 1 (1 Nearest, 2 Linear)
   static Texture.TextureFilter filter(int filter) {
      return Texture.TextureFilter.values()[filter - 1];
   }

   @Override
   public void dispose() {
      for (TextureRegion page : this.regions) {
         page.getTexture().dispose();
      }

      this.regions.clear();

      for (FrameBuffer buffer : this.frameBuffers) {
         buffer.dispose();
      }

      this.frameBuffers.clear();
   }

   public void applyFallbackStyles(Actor actor) {
      if (actor instanceof Group) {
         Group group = (Group)actor;
         SnapshotArray<Actor> children = group.getChildren();
         Actor[] items = (Actor[])children.begin();
         int size = children.size;

         for (int ix = 0; ix < size; ix++) {
            this.applyFallbackStyles(items[ix]);
         }

         children.end();
      }

      if (actor instanceof HtmlWidget) {
         HtmlWidget htmlWidget = (HtmlWidget)actor;
         BitmapFont font = htmlWidget.font;
         boolean refreshHtml = false;
         if (font instanceof ScalableFont && ((ScalableFont)font).fallback != null) {
            for (; font instanceof ScalableFont && ((ScalableFont)font).fallback != null; font = ((ScalableFont)font).fallback) {
            }

            htmlWidget.setFont(font);
            refreshHtml = true;
         }

         ObjectMap.Keys keys = htmlWidget.renderContext.batches.keys();

         while (true) {
            if (keys.hasNext()) {
               BitmapFont htmlFont = (BitmapFont)keys.next();
               if (!(htmlFont instanceof ScalableFont) || ((ScalableFont)htmlFont).fallback == null) {
                  continue;
               }
            } else if (!refreshHtml) {
               break;
            }

            // Reset the markup so setHtml lays it out again with the fallback fonts
            String html = htmlWidget.html;
            htmlWidget.html = "<html/>";
            htmlWidget.setHtml(html);
            break;
         }
      }

      if (actor instanceof Label) {
         Label label = (Label)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               Label.LabelStyle style = this.labelStyles.get(label.getStyle());
               if (style == null) {
                  style = new Label.LabelStyle(label.getStyle());
                  style.font = scalable.fallback;
                  this.labelStyles.put(label.getStyle(), style);
               }

               label.setStyle(style);
            }
         }
      }

      if (actor instanceof TextField) {
         TextField label = (TextField)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               TextField.TextFieldStyle stylex = this.textFieldStyles.get(label.getStyle());
               if (stylex == null) {
                  stylex = new TextField.TextFieldStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.textFieldStyles.put(label.getStyle(), stylex);
               }

               label.setStyle(stylex);
            }
         }
      }

      if (actor instanceof List) {
         List label = (List)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               List.ListStyle stylex = this.listStyles.get(label.getStyle());
               if (stylex == null) {
                  stylex = new List.ListStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.listStyles.put(label.getStyle(), stylex);
               }

               label.setStyle(stylex);
            }
         }
      }

      if (actor instanceof CheckBox) {
         CheckBox label = (CheckBox)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               CheckBox.CheckBoxStyle stylex = this.checkBoxStyles.get(label.getStyle());
               if (stylex == null) {
                  stylex = new CheckBox.CheckBoxStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.checkBoxStyles.put(label.getStyle(), stylex);
               }

               label.setStyle(stylex);
            }
         }
      } else if (actor instanceof TextButton) {
         TextButton label = (TextButton)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               TextButton.TextButtonStyle stylexx = this.textButtonStyles.get(label.getStyle());
               if (stylexx == null) {
                  stylexx = new TextButton.TextButtonStyle(label.getStyle());
                  stylexx.font = scalable.fallback;
                  this.textButtonStyles.put(label.getStyle(), stylexx);
               }

               label.setStyle(stylexx);
            }
         }
      }
   }
}
