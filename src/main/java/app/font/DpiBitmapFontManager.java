package app.font;

import app.html.HtmlWidget;
import app.util.ViewCompatHelper;
import app.util2.Helpers;

import math.CapacityMath;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.opengl.GLES20;

import drawing.PaintUtils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.a_2;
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

import text.StringHelper;

import ai.MultiProvider;

import java.util.Iterator;

import files.FileHandle;

import graphics.Camera2D;
import graphics.GLTexture;

import sprites.DefaultShaders;
import sprites.DrawableWrapper;
import sprites.Glyph;
import sprites.GlyphPagePacker;
import sprites.PackedPage;
import sprites.PageEntry;

import glutils.FrameBuffer;
import glutils.ShaderProgram;

public final class DpiBitmapFontManager implements Disposable {
   public final Array<DrawableWrapper> pages = new Array<>();
   public final Array<FrameBuffer> frameBuffers = new Array<>();
   public final ObjectMap<Label.LabelStyle, Label.LabelStyle> labelStyleCache = new ObjectMap<>();
   public final ObjectMap<TextButton.TextButtonStyle, TextButton.TextButtonStyle> buttonStyleCache = new ObjectMap<>();
   public final ObjectMap<CheckBox.CheckBoxStyle, CheckBox.CheckBoxStyle> checkBoxStyleCache = new ObjectMap<>();
   public final ObjectMap<TextField.TextFieldStyle, TextField.TextFieldStyle> textFieldStyleCache = new ObjectMap<>();
   public final ObjectMap<List.ListStyle, List.ListStyle> listStyleCache = new ObjectMap<>();
   public final Array<FontConfig> fontConfigs = new Array<>();
   public int sizeHint = 0;
   public final ActivityHolder context;
   public final Skin skin;
   public int pageWidth;
   public int pageHeight;
   public int maxPageSize = -1;
   public int minFilter = 1;
   public int magFilter = 1;
   public boolean mipMapped = false;
   public boolean debug = false;

   public DpiBitmapFontManager(ActivityHolder context, Skin skin) {
      this.context = context;
      this.skin = skin;
   }

   public void addFontConfig(FontConfig config) {
      this.skin.add(StringHelper.appendSuffix(new StringBuilder(), config.name, "-oversample"), new ScalableFont(), BitmapFont.class);
      FontConfig childConfig = new FontConfig(
         CapacityMath.withSuffix(config.name, "-oversample"),
         config.fontFile,
         config.size * 2,
         config.offsetX * 2,
         config.fallbackName,
         config.padTop * 2,
         config.padRight * 2,
         config.padBottom * 2
      );
      childConfig.oversampled = true;
      this.fontConfigs.add(childConfig);
      this.fontConfigs.add(new FontConfig(config.name, childConfig.name, config.size, config.offsetX));
   }

   public boolean adjustPageSize(int widthHint) {
      int previousPageWidth = this.pageWidth;
      int previousPageHeight = this.pageHeight;
      int log2Width = Integer.numberOfTrailingZeros(MathUtils.nextPowerOfTwo(widthHint));
      int desiredLog2Width = log2Width / 2;
      int desiredLog2Height = log2Width - desiredLog2Width;
      this.pageWidth <<= desiredLog2Width;
      this.pageHeight <<= desiredLog2Height;

      while (this.pageWidth > this.maxPageSize && this.pageHeight < this.maxPageSize) {
         this.pageWidth /= 2;
         this.pageHeight *= 2;
      }

      while (this.pageHeight > this.maxPageSize && this.pageWidth < this.maxPageSize) {
         this.pageHeight /= 2;
         this.pageWidth *= 2;
      }

      this.pageWidth = MathUtils.clamp(this.pageWidth, 1, this.maxPageSize);
      this.pageHeight = MathUtils.clamp(this.pageHeight, 1, this.maxPageSize);
      return previousPageWidth != this.pageWidth || previousPageHeight != this.pageHeight;
   }

   public void generateFonts(int width, int height, float displayScale, a_2[] resultFonts) {
      if (this.debug) {
         Helpers.sharedConfig
            .info(
               "DPIBitmapFontManager",
               "Generating fonts for " + displayScale + " display scale with texture format " + StringHelper.formatName(7) + " on a page of " + width + "x" + height
            );
      }

      if (!(displayScale <= 0.01F)) {
         this.dispose();
         GlyphPagePacker packer = new GlyphPagePacker(width, height, new ViewCompatHelper(11));
         FileHandle lastFontFile = null;
         GlyphRenderer glyphRenderer = null;
         boolean useOversample = false;
         int pixelsWritten = 0;

         for (int i = 0; i < this.fontConfigs.size; i++) {
            FontConfig config = this.fontConfigs.get(i);
            config.applyScale(displayScale);
            config.packer = packer;
            config.minFilter = this.minFilter;
            config.magFilter = this.magFilter;
            config.mipMapped = this.mipMapped;
            if (config.borderWidth > 0.0F) {
               packer.fill.h(config.borderColor);
               packer.fill.d = 0.0F;
            }

            useOversample |= config.oversampled;
            resultFonts[i] = null;
            if (config.parent != null) {
               for (int p = 0; p < i && resultFonts[i] == null; p++) {
                  if (this.fontConfigs.get(p).name.equals(config.parent)) {
                     a_2 parentFont = resultFonts[p];
                     float scale = (float)this.fontConfigs.get(i).size / this.fontConfigs.get(p).size;
                     resultFonts[i] = new a_2();
                     resultFonts[i].b = parentFont.b;
                     resultFonts[i].c = parentFont.c;
                     resultFonts[i].d = parentFont.d;
                     resultFonts[i].e = parentFont.e;
                     resultFonts[i].f = parentFont.f;
                     resultFonts[i].g = parentFont.g;
                     resultFonts[i].h = parentFont.h;
                     resultFonts[i].i = parentFont.i;
                     resultFonts[i].j = parentFont.j;
                     resultFonts[i].k = parentFont.k;
                     resultFonts[i].l = parentFont.l;
                     resultFonts[i].m = parentFont.m;
                     resultFonts[i].n = parentFont.n;
                     resultFonts[i].o = parentFont.o;
                     resultFonts[i].p = parentFont.p;
                     resultFonts[i].q = parentFont.q;
                     resultFonts[i].r = parentFont.r;
                     System.arraycopy(parentFont.s, 0, resultFonts[i].s, 0, parentFont.s.length);
                     resultFonts[i].t = parentFont.t;
                     resultFonts[i].u = parentFont.u;
                     resultFonts[i].v = parentFont.v;
                     resultFonts[i].w = parentFont.w;
                     resultFonts[i].x = parentFont.x;
                     resultFonts[i].y = parentFont.y;
                     resultFonts[i].i(parentFont.o * scale, parentFont.o * scale);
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
                     Helpers.sharedConfig.debug("DPIBitmapFontManager", "> Creating generator for font file: " + lastFontFile);
                  }
               }

               a_2 font = new a_2();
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
               font.k = fontMetrics.top;
               font.l = -fontMetrics.bottom;
               font.i = lineHeight + 0.0F;
               font.u = p.measureText(" ");

               for (int x = 0; x < font.x.length; x++) {
                  if (PaintUtils.hasGlyph(p, Character.toString(font.x[x]))) {
                     p.getTextBounds(font.x, x, 1, glyphRenderer.bounds);
                     font.v = glyphRenderer.bounds.height();
                     break;
                  }
               }

               if (font.v == 0.0F) {
                  throw new GdxRuntimeException("No x-height character found in font");
               }

               for (int x = 0; x < font.y.length; x++) {
                  if (PaintUtils.hasGlyph(p, Character.toString(font.y[x]))) {
                     p.getTextBounds(font.y, x, 1, glyphRenderer.bounds);
                     font.j = glyphRenderer.bounds.height();
                     break;
                  }
               }

               if (font.j == 1.0F) {
                  throw new GdxRuntimeException("No cap character found in font");
               }

               font.k -= font.j;
               font.m = -font.i;
               GlyphPagePacker targetPacker = config.packer;
               if (targetPacker == null) {
                  int pageSize = MathUtils.nextPowerOfTwo((int)Math.sqrt((int)Math.ceil(font.i) * (int)Math.ceil(font.i) * charCount));
                  targetPacker = new GlyphPagePacker(pageSize, pageSize, new MultiProvider(11, null));
                  targetPacker.fill.h(config.color);
                  targetPacker.fill.d = 0.0F;
                  if (config.borderWidth > 0.0F) {
                     targetPacker.fill.h(config.borderColor);
                     targetPacker.fill.d = 0.0F;
                  }
               }

               int maxWidth = 0;

               for (int x = 0; x < config.characters.length(); x++) {
                  p.getTextBounds(config.characters, x, x + 1, glyphRenderer.bounds);
                  maxWidth = Math.max(maxWidth, glyphRenderer.bounds.width());
               }

               Bitmap bitmap = Bitmap.createBitmap(Math.max(1, maxWidth), (int)Math.max(1.0F, font.i + 0.0F + 0.0F), Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(bitmap);
               int[] glyphHeights = new int[charCount];

               for (int ix = 0; ix < charCount; ix++) {
                  p.getTextBounds(Character.toString(glyphChars[ix]), 0, 1, glyphRenderer.bounds);
                  glyphHeights[ix] = glyphRenderer.bounds.height();
                  if (glyphChars[ix] == 0) {
                     bitmap.eraseColor(android.graphics.Color.argb(0, 255, 255, 255));
                     Glyph alreadyGlyph = glyphRenderer.renderGlyph(p, canvas, bitmap, fontMetrics, '\u0000', config, targetPacker);
                     if (alreadyGlyph != null && alreadyGlyph.width != 0 && alreadyGlyph.height != 0) {
                        font.g(0, alreadyGlyph);
                        font.t = alreadyGlyph;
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
                     font.g(ch, g);
                  }

                  hGlyphChars = glyphChars[maxIndex];
                  glyphChars[maxIndex] = glyphChars[--charCount];
                  glyphChars[charCount] = (char)hGlyphChars;
                  glyphHeights[maxIndex] = glyphHeights[charCount];
               }

               Array<DrawableWrapper> pages = new Array<>();
               synchronized (targetPacker) {
                  targetPacker.configure(config.minFilter, config.magFilter, config.mipMapped);

                  for (int pagesIx = 0; pagesIx < targetPacker.pages.size; pagesIx++) {
                     pages.add(new DrawableWrapper(((PageEntry)targetPacker.pages.get(pagesIx)).page));
                  }
               }

               Glyph spaceGlyph = font.b(' ');
               if (spaceGlyph == null) {
                  spaceGlyph = new Glyph();
                  spaceGlyph.xAdvance = (int)font.u;
                  spaceGlyph.id = 32;
                  font.g(32, spaceGlyph);
               }

               if (spaceGlyph.width == 0) {
                  spaceGlyph.width = (int)(spaceGlyph.xAdvance + font.f);
               }

               bitmap.recycle();
               resultFonts[i] = font;
               font.i(displayScale, displayScale);
               if (this.debug) {
                  if (" ".equals(config.characters)) {
                     Helpers.sharedConfig
                        .debug("DPIBitmapFontManager", "> '" + config.name + "' font pixel size is too small (" + config.size + "px) => skipped");
                  } else {
                     Helpers.sharedConfig
                        .debug("DPIBitmapFontManager", "> '" + config.name + "' font pixel size is " + config.size + "px / " + config.borderWidth + "px border");
                  }

                  for (int x = 0; x < resultFonts[i].s.length; x++) {
                     Glyph[] page = resultFonts[i].s[x];
                     if (page != null) {
                        for (int ix = 0; ix < page.length; ix++) {
                           Glyph letterGlyph = page[ix];
                           if (letterGlyph != null && letterGlyph.height != 0 && letterGlyph.width != 0) {
                              pixelsWritten += (letterGlyph.height + packer.padding) * (letterGlyph.width + packer.padding);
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
                  for (int x = 0; x < resultFonts[ix].s.length; x++) {
                     Glyph[] page = resultFonts[ix].s[x];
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

            packer.configure(this.minFilter, this.magFilter, this.mipMapped);
            DefaultShaders spriteBatch = new DefaultShaders();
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
            if (!whiteToAlpha.compiled) {
               throw new IllegalArgumentException("Error compiling shader: " + whiteToAlpha.getLog());
            }

            Camera2D camera = new Camera2D(width, height);
            camera.position.add(width / 2, height / 2, 0.0F);
            camera.update();
            spriteBatch.setProjectionMatrix(camera.combined);

            for (int ixx = 0; ixx < packer.pages.size; ixx++) {
               PackedPage rd = ((PageEntry)packer.pages.get(ixx)).page;
               FrameBuffer buffer = new FrameBuffer(7, width, height, false);
               buffer.begin();
               spriteBatch.begin();
               GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
               GLES20.glClear(16384);

               for (int m = 0; m < 2; m++) {
                  spriteBatch.setShader(m == 0 ? null : whiteToAlpha);

                  for (int n = 0; n < this.fontConfigs.size; n++) {
                     if (this.fontConfigs.get(n).oversampled == (m == 1)) {
                        a_2 render = resultFonts[n];
                        Glyph[][] hGlyphArray = render.s;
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
                                 if (g != null && g.height > 0 && g.width > 0 && g.pageIndex == ixx) {
                                    // Copy the glyph's region of the page onto the same rectangle of the frame buffer
                                    float left = g.srcX;
                                    float bottom = g.srcY;
                                    float regionWidth = g.width;
                                    float regionHeight = g.height;
                                    if (!spriteBatch.drawing) {
                                       throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
                                    }

                                    float[] vertices = spriteBatch.vertices;
                                    if (rd != spriteBatch.lastTexture) {
                                       spriteBatch.switchTexture(rd);
                                    } else if (spriteBatch.idx == vertices.length) {
                                       spriteBatch.flush();
                                    }

                                    float u = left * spriteBatch.invTexWidth;
                                    float v = (g.srcY + g.height) * spriteBatch.invTexHeight;
                                    float u2 = (g.srcX + g.width) * spriteBatch.invTexWidth;
                                    float v2 = spriteBatch.invTexHeight * bottom;
                                    float right = regionWidth + left;
                                    float top = regionHeight + bottom;
                                    float color = spriteBatch.colorPacked;
                                    int idx = spriteBatch.idx;
                                    vertices[idx] = left;
                                    vertices[idx + 1] = bottom;
                                    vertices[idx + 2] = color;
                                    vertices[idx + 3] = u;
                                    vertices[idx + 4] = v2;
                                    vertices[idx + 5] = left;
                                    vertices[idx + 6] = top;
                                    vertices[idx + 7] = color;
                                    vertices[idx + 8] = u;
                                    vertices[idx + 9] = v;
                                    vertices[idx + 10] = right;
                                    vertices[idx + 11] = top;
                                    vertices[idx + 12] = color;
                                    vertices[idx + 13] = u2;
                                    vertices[idx + 14] = v;
                                    vertices[idx + 15] = right;
                                    vertices[idx + 16] = bottom;
                                    vertices[idx + 17] = color;
                                    vertices[idx + 18] = u2;
                                    vertices[idx + 19] = v2;
                                    spriteBatch.idx = idx + 20;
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
               int wdW = Helpers.graphics.getWidth();
               int wdH = Helpers.graphics.getHeight();
               GLES20.glBindFramebuffer(36160, 0);
               GLES20.glViewport(0, 0, wdW, wdH);
               this.frameBuffers.add(buffer);
               this.pages.add(new DrawableWrapper((GLTexture)buffer.getColorBufferTexture()));
            }

            spriteBatch.dispose();
            whiteToAlpha.dispose();
         } else {
            packer.configure(this.minFilter, this.magFilter, this.mipMapped);
            Iterator iterator = packer.pages.iterator();

            while (iterator.hasNext()) {
               PageEntry page = (PageEntry)iterator.next();
               this.pages.add(new DrawableWrapper(page.page));
            }
         }

         packer.dispose();
         if (this.debug) {
            int sizeHintFloat = (int)CapacityMath.computeSizeHint(pixelsWritten, displayScale, displayScale, 1.0F);
            if (this.pages.size == 1 && sizeHintFloat > this.sizeHint) {
               this.sizeHint = sizeHintFloat;
            }

            Helpers.sharedConfig
               .info(
                  "DPIBitmapFontManager",
                  ""
                     + "> Size hint: "
                     + sizeHintFloat
                     + ", with an usage ratio of "
                     + (int)(100 * pixelsWritten / (width * height * this.pages.size))
                     + "% on "
                     + this.pages.size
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

   @Override
   public void dispose() {
      for (DrawableWrapper page : this.pages) {
         page.texture.dispose();
      }

      this.pages.clear();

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

         ObjectMap.Keys keys = htmlWidget.renderContext.fonts.keys();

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
               Label.LabelStyle style = this.labelStyleCache.get(label.getStyle());
               if (style == null) {
                  style = new Label.LabelStyle(label.getStyle());
                  style.font = scalable.fallback;
                  this.labelStyleCache.put(label.getStyle(), style);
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
               TextField.TextFieldStyle stylex = this.textFieldStyleCache.get(label.getStyle());
               if (stylex == null) {
                  stylex = new TextField.TextFieldStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.textFieldStyleCache.put(label.getStyle(), stylex);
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
               List.ListStyle stylex = this.listStyleCache.get(label.getStyle());
               if (stylex == null) {
                  stylex = new List.ListStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.listStyleCache.put(label.getStyle(), stylex);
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
               CheckBox.CheckBoxStyle stylex = this.checkBoxStyleCache.get(label.getStyle());
               if (stylex == null) {
                  stylex = new CheckBox.CheckBoxStyle(label.getStyle());
                  stylex.font = scalable.fallback;
                  this.checkBoxStyleCache.put(label.getStyle(), stylex);
               }

               label.setStyle(stylex);
            }
         }
      } else if (actor instanceof TextButton) {
         TextButton label = (TextButton)actor;
         BitmapFont font = label.getStyle().font;
         if (font instanceof ScalableFont) {
            for (ScalableFont scalable = (ScalableFont)font; scalable.fallback != null; scalable = (ScalableFont)label.getStyle().font) {
               TextButton.TextButtonStyle stylexx = this.buttonStyleCache.get(label.getStyle());
               if (stylexx == null) {
                  stylexx = new TextButton.TextButtonStyle(label.getStyle());
                  stylexx.font = scalable.fallback;
                  this.buttonStyleCache.put(label.getStyle(), stylexx);
               }

               label.setStyle(stylexx);
            }
         }
      }
   }
}
