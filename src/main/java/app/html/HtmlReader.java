/*
 * Turns XML-like HTML markup into a tree of HtmlNode objects by implementing the SAX-style
 * XmlReader callbacks. Each open pushes an HtmlTag on tagStack and creates a child node under
 * current, which then becomes current; attribute and text fill in that node, and close pops the
 * tag and moves current back to its parent. A selector-keyed styles map, seeded by reset and
 * extended by STYLE text or files, is replayed through attribute("style") by applyStyles. WIDGET
 * elements collect their attributes and text in context.skin.iconCache, which close turns into a
 * game Actor. Call reset before each parse so the previous tree and styles are cleared.
 */
package app.html;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import java.util.stream.Stream;

import app.game2.AbstractCardGroup;
import app.game2.BattleCardSprites;
import app.game2.CardSprite;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.TarotCardSprites;
import text.Strings;
import com.badlogic.gdx.Gdx;
import app.math.CapacityMath;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;
import org.welvidex.bgl.ui.widgets.LayeredSprite;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.fpack.widgets.HintWidget;
import org.welvidex.fpack.widgets.HowToCardGroup;
import org.welvidex.fpack.widgets.ItemPicker;
import org.welvidex.fpack.widgets.MessageFadeWidget;
import org.welvidex.fpack.widgets.PawnRowWidget;
import org.welvidex.fpack.widgets.ToggleButton;
import org.welvidex.fpack.widgets.TurnPawnPane;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Builds HTML nodes from markup using a SAX style XML parser.
 */
public final class HtmlReader extends XmlReader {
    /**
     * Log tag passed to every Gdx.app.log call in this reader.
     */
    private static final String TAG = "org.example.app";

    /**
     * Owning widget; the reader uses its skin, its parser and its whiteBackground.
     */
    public final HtmlWidget context;
    /**
     * Node created for the html element; it is set only in open and finished by reset.
     */
    public HtmlNode root;
    /**
     * Node that attributes and text apply to; open moves it down one level and close moves it back
     * to the parent.
     */
    public HtmlNode current;
    /**
     * One entry per open element, including unsupported ones, so each pop in close matches a push
     * in open; peek gives the innermost element's tag.
     */
    public final Array<HtmlTag> tagStack = new Array<>();
    /**
     * Style rule bodies keyed by selector text: a tag name, ".class", "#id" or a tag combined with
     * a class.
     */
    public final ObjectMap<String, String> styles = new ObjectMap<>();

    public HtmlReader(HtmlWidget context) {
        this.context = context;
    }

    /**
     * Finishes any previous tree, then clears all parser state and seeds default display rules:
     * block for div, p and ul, inline-block for li. If reset is skipped, a root left from an
     * earlier parse means a document that does not start with html is no longer rejected.
     */
    public final void reset() {
        if (root != null)
            root.finish();
        root = null;
        current = null;
        styles.clear();
        styles.put("div", "display: block;");
        styles.put("p", "display: block;");
        styles.put("ul", "display: block;");
        styles.put("li", "display: inline-block;");
        tagStack.clear();
    }

    @Override
    public final void open(String name) {
        // Linear, case-sensitive match of the element name against each tag's tagName; any name
        // with no match becomes UNSUPPORTED.
        HtmlTag htmlTag = Stream.of(HtmlTag.values())
                .filter(t -> name.equals(t.tagName))
                .findFirst().orElse(HtmlTag.UNSUPPORTED);
        // Pushed even for UNSUPPORTED so that close, which always pops, stays balanced.
        tagStack.add(htmlTag);
        if (htmlTag == HtmlTag.UNSUPPORTED) {
            Gdx.app.log(TAG, "Skipping unsupported Html Tag : '" + name + "'");
        } else if (htmlTag == HtmlTag.LI) {
            // For li, a separate "- " inline-block node is added under the parent before the
            // item's own node, so the bullet comes first; the reference is not kept.
            HtmlNode bullet = new HtmlNode(context, current);
            bullet.display = 2; // inline-block
            bullet.text = "- ";
        }
        // Every element, supported or not, gets its own node, and that node becomes current.
        HtmlNode htmlNode = new HtmlNode(context, current);
        current = htmlNode;

        // The html element starts the tree with white text, no font override and the visible code.
        if (htmlTag == HtmlTag.HTML) {
            root = current;
            current.color = Color.WHITE;
            current.font = null;
            current.visibility = 0; // visible
        } else if (htmlTag == HtmlTag.BR) {
            current.lineBreak = true;
        } else if (htmlTag == HtmlTag.WIDGET) {
            // Empties the cache before this widget's attributes are stored in it.
            context.skin.iconCache.clear();
        }

        // The first element must be html, since only that tag sets root; for example "<p>" as the
        // first element throws here after its node is already built.
        if (root == null && htmlTag != HtmlTag.HTML) throw new GdxRuntimeException("Content must begin with HTML tag");

        // Applies stylesheet rules for the tag right away; id and class attributes re-run this
        // once those values are known.
        applyStyles();
    }

    @Override
    public final void attribute(String name, String value) {
        // Tag of the element whose node is current.
        HtmlTag tag = tagStack.peek();
        // Setting id or class re-runs applyStyles so selector rules for the new value apply.
        // Attribute order matters: a class attribute placed after an inline style re-applies the
        // stylesheet rules and can override the inline values.
        if ("id".equals(name)) {
            current.id = value;
            applyStyles();
            return;
        } else if ("class".equals(name)) {
            current.cssClass = value;
            applyStyles();
            return;
        } else if ("style".equals(name)) {
            // Each declaration is split on ';' and then on ':'; empty segments are skipped. A
            // value that itself contains ':' yields more than two parts and is logged as invalid.
            for (String def : value.split(";")) {
                if (def.trim().length() == 0) continue;

                String[] split = def.split(":");
                if (split.length != 2) {
                    Gdx.app.log(TAG, "Invalid style definition : '" + def + "'");
                } else {
                    String key = split[0].trim();
                    String val = split[1].trim();

                    boolean ok = false;

                    // Each key maps its keyword to a numeric code on the node; ok stays false for
                    // an unknown key or value, which triggers the log below.
                    switch (key) {
                        case "display":
                            // Display codes: 0 inline, 1 block, 2 inline-block.
                            if ("inline".equals(val)) {
                                current.display = 0;
                                ok = true;
                            } else if ("block".equals(val)) {
                                current.display = 1;
                                ok = true;
                            } else if ("inline-block".equals(val)) {
                                current.display = 2;
                                ok = true;
                            }
                            break;
                        case "position":
                            // Position codes: 0 static, 1 fixed, 2 relative, 3 absolute.
                            if ("static".equals(val)) {
                                current.position = 0;
                                ok = true;
                            } else if ("fixed".equals(val)) {
                                current.position = 1;
                                ok = true;
                            } else if ("relative".equals(val)) {
                                current.position = 2;
                                ok = true;
                            } else if ("absolute".equals(val)) {
                                current.position = 3;
                                ok = true;
                            }
                            break;
                        case "color":
                            // The first character is dropped, and six hex digits get an opaque
                            // alpha appended, for example "#ff8800" becomes "ff8800FF". Any other
                            // length is logged but still counts as handled, so it is not logged a
                            // second time.
                            val = val.substring(1); //Remove marker
                            if (val.length() == 6) val += "FF";
                            if (val.length() != 8) {
                                Gdx.app.log(TAG, "Invalid color : '" + val + "'");
                            } else {
                                current.color = Color.valueOf(val);
                            }
                            ok = true;
                            break;
                        case "font": {
                            // The font is looked up by name; a null result keeps whatever font the
                            // node already had.
                            BitmapFont font = context.skin.context.skin.getFont(val);
                            if (font != null) {
                                current.font = font;
                            }
                            ok = true;
                        }
                        break;
                        case "text-decoration":
                            if ("underline".equals(val)) {
                                // Underline is drawn with the widget's whiteBackground as the
                                // decoration; "none" clears it.
                                current.decoration = context.whiteBackground;
                                ok = true;
                            } else if ("none".equals(val)) {
                                current.decoration = null;
                                ok = true;
                            }
                            break;
                        case "text-align":
                            // alignment bits: center 1, left 8, right 16
                            if ("center".equals(val)) {
                                current.textAlign = 1;
                                ok = true;
                            } else if ("left".equals(val)) {
                                current.textAlign = 8;
                                ok = true;
                            } else if ("right".equals(val)) {
                                current.textAlign = 16;
                                ok = true;
                            }
                            break;

                        // Margin values are only run through parseLength; no field is set. A value
                        // that ends in a digit but is not a number, such as "1x2", makes
                        // Float.parseFloat throw.
                        case "margin-left":
                        case "margin-right":
                        case "margin-top":
                        case "margin-bottom":
                            parseLength(val);
                            ok = true;
                            break;
                        case "margin":
                            // Accepts two or four space-separated values; one or three values fall
                            // through to the log.
                            String[] marginvals = val.split(" ");
                            if (marginvals.length == 2) {
                                parseLength(marginvals[0]);
                                parseLength(marginvals[1]);
                                ok = true;
                            } else if (marginvals.length == 4) {
                                parseLength(marginvals[0]);
                                parseLength(marginvals[1]);
                                parseLength(marginvals[2]);
                                parseLength(marginvals[3]);
                                ok = true;
                            }
                            break;

                        // Sizes and offsets are stored as Length objects built from the raw value
                        // string.
                        case "width":
                            current.width = new Length(val);
                            ok = true;
                            break;
                        case "height":
                            current.height = new Length(val);
                            ok = true;
                            break;
                        case "left":
                            current.left = new Length(val);
                            ok = true;
                            break;
                        case "right":
                            current.right = new Length(val);
                            ok = true;
                            break;
                        case "top":
                            current.top = new Length(val);
                            ok = true;
                            break;
                        case "bottom":
                            parseLength(val);
                            ok = true;
                            break;

                        case "visibility":
                            // Visibility codes: 0 visible, 1 hidden, 2 portrait, 3 landscape.
                            if ("visible".equals(val)) {
                                current.visibility = 0;
                                ok = true;
                            } else if ("hidden".equals(val)) {
                                current.visibility = 1;
                                ok = true;
                            } else if ("portrait".equals(val)) {
                                current.visibility = 2;
                                ok = true;
                            } else if ("landscape".equals(val)) {
                                current.visibility = 3;
                                ok = true;
                            }
                            break;
                    }
                    if (!ok) {
                        Gdx.app.log(TAG, "Skipping unsupported style definition : '" + def + "' / " + key + ":" + val);
                    }
                }
            }
            return;
        }

        // Any attribute other than id, class or style is interpreted according to the current
        // element's tag.
        switch (tag) {
            case STYLE: {
                // A stylesheet file is read from internal storage and fed to the parser's text
                // callback while STYLE is temporarily on that parser's stack, so its contents are
                // parsed as rules; the pop restores the stack.
                if ("href".equals(name)) {
                    context.parser.tagStack.add(HtmlTag.STYLE);
                    context.parser.text(Gdx.files.internal(value).readString());
                    context.parser.tagStack.pop();
                    return;
                } else if ("rel".equals(name)) {
                    // rel="stylesheet" is accepted without effect; any other rel value falls
                    // through to the log.
                    if ("stylesheet".equals(value)) {
                        return;
                    }
                }
                break;
            }
            case IMG: {
                if ("src".equals(name)) {
                    // Image paths are resolved through the skin when the attribute is read.
                    current.src = context.skin.resolveImage(value);
                    return;
                } else if ("height".equals(name)) {
                    // HTML height and width attributes on img set the same fields as the CSS
                    // properties.
                    current.height = new Length(value);
                    return;
                } else if ("width".equals(name)) {
                    current.width = new Length(value);
                    return;
                }
                break;
            }
            case A: {
                if ("href".equals(name)) {
                    current.href = value;
                    return;
                }
                break;
            }
            case WIDGET: {
                // Every attribute on a widget is stored raw in the cache; close reads keys such as
                // type, face, pawn, board, startX, startY, endX and endY.
                context.skin.iconCache.put(name, value);
                return;
            }
        }
        // Reached for any attribute the tag-specific cases do not return on.
        Gdx.app.log(TAG, "Skipping unsupported attribute for " + tag + " : " + name + "='" + value + "'");
    }

    @Override
    public final void close() {
        // Matches the push made in open for this element.
        HtmlTag htmlTag = tagStack.pop();
        if (htmlTag == HtmlTag.WIDGET) {
            Actor widget = null;
            // Kept because the final step of close moves current up to the parent.
            HtmlNode widgetNode = current;

            // Holds the attributes and text collected since this widget opened.
            ObjectMap<String, String> icons = context.skin.iconCache;

            // face selects the card group: animal.battle builds a TurnPawnPane of battle sprites;
            // memory, tarot and any other face build a HowToCardGroup with modes 1, 3 and 0.
            if ("card".equals(icons.get("type"))) {
                String cardCtx = icons.get("face");
                if ("animal.battle".equals(cardCtx)) {
                    // With retainIcons set, the shader and atlas are loaded synchronously and
                    // recorded in pendingLoads; without it, nothing is loaded here before get is
                    // called.
                    if (context.skin.retainIcons) {
                        GameAssets.cardShader.loadBlocking(context.skin.context.assets);
                        GameAssets.cardsAtlas.loadBlocking(context.skin.context.assets);

                        context.skin.pendingLoads.add(GameAssets.cardShader);
                        context.skin.pendingLoads.add(GameAssets.cardsAtlas);
                    }

                    ShaderProgram sp = (ShaderProgram) GameAssets.cardShader.get(context.skin.context.assets);
                    TextureAtlas sa = (TextureAtlas) GameAssets.cardsAtlas.get(context.skin.context.assets);
                    BattleCardSprites bcs = new BattleCardSprites(context.skin.context.batchPool, sa, context.skin.context.skin.getAtlas(), sp, context.skin.context.settings);
                    widget = new TurnPawnPane(context.skin.context, bcs);
                } else if ("memory".equals(cardCtx)) {
                    if (context.skin.retainIcons) {
                        GameAssets.cardShader.loadBlocking(context.skin.context.assets);
                        GameAssets.cardsAtlas.loadBlocking(context.skin.context.assets);

                        context.skin.pendingLoads.add(GameAssets.cardShader);
                        context.skin.pendingLoads.add(GameAssets.cardsAtlas);
                    }

                    ShaderProgram sp = (ShaderProgram) GameAssets.cardShader.get(context.skin.context.assets);
                    TextureAtlas sa = (TextureAtlas) GameAssets.cardsAtlas.get(context.skin.context.assets);
                    CardSprite cs = new CardSprite(context.skin.context.batchPool, sa, context.skin.context.skin.getAtlas(), sp, context.skin.context.settings);
                    widget = new HowToCardGroup(context.skin.context, cs, 1);
                } else if ("tarot".equals(cardCtx)) {
                    if (context.skin.retainIcons) {
                        GameAssets.cardShader.loadBlocking(context.skin.context.assets);
                        GameAssets.cardsAtlas.loadBlocking(context.skin.context.assets);

                        context.skin.pendingLoads.add(GameAssets.cardShader);
                        context.skin.pendingLoads.add(GameAssets.cardsAtlas);
                    }

                    ShaderProgram sp = (ShaderProgram) GameAssets.cardShader.get(context.skin.context.assets);
                    TextureAtlas sa = (TextureAtlas) GameAssets.cardsAtlas.get(context.skin.context.assets);
                    AbstractCardGroup cs = new TarotCardSprites(context.skin.context.batchPool, sa, sp, context.skin.context.settings);
                    // Tarot and classic groups are marked hovered and refreshed before being
                    // wrapped.
                    cs.hovered = true;
                    cs.updateState();
                    widget = new HowToCardGroup(context.skin.context, cs, 3);
                } else {
                    if (context.skin.retainIcons) {
                        GameAssets.cardShader.loadBlocking(context.skin.context.assets);
                        GameAssets.cardsAtlas.loadBlocking(context.skin.context.assets);

                        context.skin.pendingLoads.add(GameAssets.cardShader);
                        context.skin.pendingLoads.add(GameAssets.cardsAtlas);
                    }

                    ShaderProgram sp = (ShaderProgram) GameAssets.cardShader.get(context.skin.context.assets);
                    TextureAtlas sa = (TextureAtlas) GameAssets.cardsAtlas.get(context.skin.context.assets);
                    AbstractCardGroup cs = new CardStyleClassic(context.skin.context.batchPool, sa, sp, context.skin.context.settings);
                    cs.hovered = true;
                    cs.updateState();
                    widget = new HowToCardGroup(context.skin.context, cs, 0);
                }
            } else if ("board".equals(icons.get("type"))) {
                HintWidget boardWidget = null;
                String pawn = icons.get("pawn");
                if ("horses".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.chessAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.chessAtlas);
                    }
                    TextureAtlas atlas = (TextureAtlas) GameAssets.chessAtlas.get(context.skin.context.assets);
                    // The knight region is drawn at 1.1 scale and tinted blue.
                    AtlasRegion animationSet = atlas.findRegion("chess-white-knight");

                    SpriteActor2 spriteActor2 = new SpriteActor2(null, animationSet);
                    spriteActor2.setScale(1.1f);
                    spriteActor2.setBaseColor(Color.BLUE);

                    boardWidget = new HintWidget(context.skin.context, icons.get("board"), spriteActor2);
                    widget = boardWidget;
                } else if ("draughts".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.draughtsAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.draughtsAtlas);
                    }
                    TextureAtlas atlas = (TextureAtlas) GameAssets.draughtsAtlas.get(context.skin.context.assets);
                    AtlasRegion animationSet = atlas.findRegion("draught-white");

                    SpriteActor2 spriteActor2 = new SpriteActor2(null, animationSet);

                    boardWidget = new HintWidget(context.skin.context, icons.get("board"), spriteActor2);
                    widget = boardWidget;
                } else if ("chess".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.chessBoardAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.chessBoardAtlas);
                    }
                    TextureAtlas atlas = (TextureAtlas) GameAssets.chessBoardAtlas.get(context.skin.context.assets);
                    AtlasRegion animationSet = atlas.findRegion("chess-white-pawn");

                    SpriteActor2 spriteActor2 = new SpriteActor2(null, animationSet);

                    boardWidget = new HintWidget(context.skin.context, icons.get("board"), spriteActor2);
                    widget = boardWidget;
                } else if ("reversi".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.reversiAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.reversiAtlas);
                    }
                    TextureAtlas atlas = (TextureAtlas) GameAssets.reversiAtlas.get(context.skin.context.assets);
                    Array<AtlasRegion> sprites = atlas.findRegions("pawn");

                    // Six pickers are built, each starting on the first "pawn" region and given
                    // all of them; the first becomes the widget's main actor and the other five
                    // are added to its content.
                    AnimatedToggle[] pawns = new AnimatedToggle[6];
                    for (int i = 0; i < pawns.length; i++) {
                        AtlasRegion sprite = sprites.get(0);
                        ItemPicker picker = new ItemPicker(sprite, sprites);
                        picker.setScale(0.8f);
                        pawns[i] = picker;
                    }

                    boardWidget = new PawnRowWidget(context.skin.context, icons.get("board"), pawns[0], pawns);
                    widget = boardWidget;
                    for (int i = 1; i < pawns.length; i++) {
                        boardWidget.content.addActor(pawns[i]);
                    }
                } else if ("pegsolitaire".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.pawnAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.pawnAtlas);
                    }

                    TextureAtlas atlas = (TextureAtlas) GameAssets.pawnAtlas.get(context.skin.context.assets);
                    AtlasRegion animationSet1 = atlas.findRegion("pawn-diffuse");
                    AtlasRegion animationSet2 = atlas.findRegion("pawn-specular");
                    LayeredSprite lp = new LayeredSprite(null, animationSet1, animationSet2, null);

                    // Fetches the same atlas again through the asset manager so that a second
                    // sprite, used as the slot, can be built from the same regions; both sprites
                    // are tinted the same dark brown.
                    atlas = (TextureAtlas) context.skin.context.assets.get(GameAssets.pawnAtlas.fileName, GameAssets.pawnAtlas.type);
                    animationSet1 = atlas.findRegion("pawn-diffuse");
                    animationSet2 = atlas.findRegion("pawn-specular");
                    LayeredSprite slot = new LayeredSprite(null, animationSet1, animationSet2, null);

                    lp.setBaseColor(new Color(0.3f, 0.1f, 0.0f, 1.0f));
                    slot.setBaseColor(new Color(0.3f, 0.1f, 0.0f, 1.0f));

                    MessageFadeWidget peg = new MessageFadeWidget(context.skin.context, icons.get("board"), lp, slot);
                    boardWidget = peg;

                    // addActorBefore puts the slot ahead of lp in content's child order, so the
                    // slot is drawn underneath.
                    peg.content.addActorBefore(lp, slot);

                    widget = peg;
                } else if ("mastermind".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.pawnAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.pawnAtlas);
                    }

                    TextureAtlas atlas = (TextureAtlas) GameAssets.pawnAtlas.get(context.skin.context.assets);
                    AtlasRegion animationSet1 = atlas.findRegion("pawn-diffuse");
                    AtlasRegion animationSet2 = atlas.findRegion("pawn-specular");
                    LayeredSprite lp = new LayeredSprite(null, animationSet1, animationSet2, null);

                    lp.setBaseColor(new Color(1.0f, 0.0f, 0.0f, 1.0f));

                    atlas = (TextureAtlas) context.skin.context.assets.get(GameAssets.pawnAtlas.fileName, GameAssets.pawnAtlas.type);
                    // The red main pawn gets four coloured slots in one row at y 384 and x = 64 +
                    // i * 64, giving 64, 128, 192 and 256.
                    Array<Color> cs = new Array<>(new Color[]{Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED});
                    ToggleButton mb = new ToggleButton(context.skin.context, icons.get("board"), lp);
                    boardWidget = mb;

                    for (int i = 0; i < 4; i++) {
                        animationSet1 = atlas.findRegion("pawn-diffuse");
                        animationSet2 = atlas.findRegion("pawn-specular");
                        LayeredSprite slot = new LayeredSprite(null, animationSet1, animationSet2, null);
                        slot.setBaseColor(cs.get(i));
                        slot.setPosition(64 + i * 64, 384);
                        mb.content.addActorBefore(lp, slot);
                    }

                    widget = mb;
                } else if ("ninemens".equals(pawn)) {
                    if (context.skin.retainIcons) {
                        GameAssets.pawnAtlas.loadBlocking(context.skin.context.assets);
                        context.skin.pendingLoads.add(GameAssets.pawnAtlas);
                    }

                    TextureAtlas atlas = (TextureAtlas) GameAssets.pawnAtlas.get(context.skin.context.assets);
                    AtlasRegion animationSet1 = atlas.findRegion("pawn-diffuse");
                    AtlasRegion animationSet2 = atlas.findRegion("pawn-specular");
                    LayeredSprite lp = new LayeredSprite(null, animationSet1, animationSet2, null);
                    lp.setScale(0.75f);

                    lp.setBaseColor(new Color(0.0f, 0.0f, 0.0f, 1.0f));

                    atlas = (TextureAtlas) context.skin.context.assets.get(GameAssets.pawnAtlas.fileName, GameAssets.pawnAtlas.type);
                    Array<Color> cs = new Array<>(new Color[]{Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK});
                    // px holds column and row pairs for four slots: (0,2), (1,2), (3,0), (4,3).
                    // Each slot goes to x = 64 + col * 64 and y = 384 - row * 64; for example i =
                    // 1 gives (128, 256). The slots are coloured white, white, black, black.
                    int[] px = new int[]{0, 2, 1, 2, 3, 0, 4, 3};
                    HintWidget mb = new HintWidget(context.skin.context, icons.get("board"), lp);
                    boardWidget = mb;

                    for (int i = 0; i < 4; i++) {
                        animationSet1 = atlas.findRegion("pawn-diffuse");
                        animationSet2 = atlas.findRegion("pawn-specular");
                        LayeredSprite slot = new LayeredSprite(null, animationSet1, animationSet2, null);
                        slot.setScale(0.75f);
                        slot.setBaseColor(cs.get(i));
                        slot.setPosition(64 + px[i * 2] * 64, 384 - px[i * 2 + 1] * 64);
                        mb.content.addActorBefore(lp, slot);
                    }

                    widget = mb;
                }
                // Any built board widget takes its start and target points from the startX,
                // startY, endX and endY attributes; a missing key hands null to Float.parseFloat,
                // which throws. An unknown pawn leaves both boardWidget and widget null.
                if (boardWidget != null) {
                    boardWidget.startX = Float.parseFloat(icons.get("startX"));
                    boardWidget.startY = Float.parseFloat(icons.get("startY"));
                    boardWidget.targetX = Float.parseFloat(icons.get("endX"));
                    boardWidget.targetY = Float.parseFloat(icons.get("endY"));
                }
            }
            // Cleared so the next widget starts from an empty cache.
            icons.clear();

            // The node takes the actor, which is null if no type or pawn matched.
            widgetNode.actor = widget;
        } else if (htmlTag == HtmlTag.LI) {
            // Closing an li adds a line-break node under the item's parent, after the item, so
            // each item ends its line.
            HtmlNode linebreak = new HtmlNode(context, current.parent);
            linebreak.lineBreak = true;
        }

        // Moves back up to the parent, which keeps current in step with the pop above.
        current = current.parent;
    }

    @Override
    public final void text(String text) {
        // Text is routed by the innermost element's tag.
        HtmlTag tag = tagStack.peek();
        if (tag == HtmlTag.STYLE) {
            // Parses "selector { body } selector { body }". For "p { color: #ffffff } .note {
            // font: small }", the split gives "p ", " color: #ffffff } .note " and " font: small
            // }"; p maps to "color: #ffffff", then .note maps to "font: small", and key becomes
            // null. Selectors are kept verbatim, so "p, div" is a single key. A repeated selector
            // replaces the earlier body, and rules reach only elements opened later.
            String[] split = text.split("\\{");
            if (split.length == 0) return;
            String key = split[0].trim();
            int cursor = 0;
            while (key != null && cursor < split.length - 1) {
                String[] values = split[++cursor].split("\\}");
                styles.put(key, values[0].trim());
                if (values.length >= 2) {
                    key = values[1].trim();
                } else {
                    key = null;
                }
            }
        } else if (tag == HtmlTag.WIDGET) {
            // Widget text is stored under "content"; a later text callback for the same widget
            // replaces it.
            context.skin.iconCache.put("content", text);
        } else {
            // Other text becomes a new child node of current that carries only that text.
            new HtmlNode(context, current).text = text;
        }
    }

    /**
     * Applies rules in the order tag, .class, #id, then tag with class; each step sets the same
     * fields through attribute("style"), so later selectors override earlier ones. A null class or
     * id produces keys like ".null", which match only a rule written with that exact text.
     */
    public final void applyStyles() {
        HtmlTag tag = tagStack.peek();
        if (tag == null) {
            return;
        }
        String tagName = tag.tagName;
        // Tags without a tagName get no stylesheet rules.
        if (tagName == null) {
            return;
        }
        String style = styles.get(tagName);
        if (style != null) {
            attribute("style", style);
        }
        style = styles.get("." + current.cssClass);
        if (style != null) {
            attribute("style", style);
        }
        style = styles.get("#" + current.id);
        if (style != null) {
            attribute("style", style);
        }
        // Compound key built from the tag name and the class, for rules like "p.note".
        style = styles.get(Strings.concatWith(tagName, ".").append(current.cssClass).toString());
        if (style != null) {
            attribute("style", style);
        }
    }

    /**
     * Parses a length value for validation only; the result is not kept.
     */
    private static void parseLength(String value) {
        // An empty value is ignored.
        if (value.length() == 0) {
            return;
        }
        // A value ending in a digit is parsed as a plain number; px, pct and % suffixes are handed
        // to CapacityMath.stripSuffix with suffix lengths 2, 3 and 1; anything else is compared
        // with "auto". No result is kept.
        if (Character.isDigit(value.charAt(value.length() - 1))) {
            Float.parseFloat(value);
        } else if (value.endsWith("px")) {
            CapacityMath.stripSuffix(value, 2, 0);
        } else if (value.endsWith("pct")) {
            CapacityMath.stripSuffix(value, 3, 0);
        } else if (value.endsWith("%")) {
            CapacityMath.stripSuffix(value, 1, 0);
        } else {
            value.equals("auto");
        }
    }

}
