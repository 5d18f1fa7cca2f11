/*
 * Grid of avatar choices. Children 0 and 1 are the boy and girl images, then one image per atlas
 * region named animals, and last the selection frame. layout places every child except the frame
 * in rows of frameSize+4 cells and records the resulting height for getPrefHeight. selectIndex
 * animates the frame onto a child, and getSelectedSkinPath turns the selected child index into a
 * skin path.
 */
package org.welvidex.fpack.widgets;

import app.core4.AnalyticsTracker;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

public final class AvatarPicker extends WidgetGroup {
    public final int frameSize;
    public final int optionCount;
    public int selectedIndex = 0;
    public float prefHeightValue;

    public AvatarPicker(SoundManager sound, AnalyticsTracker analytics, Skin skin, int frameSize) {
        this.frameSize = frameSize;
        Image boy = new Image(skin.getDrawable("player-boy"), Scaling.fit);
        Image girl = new Image(skin.getDrawable("player-girl"), Scaling.fit);
        // Entries 0 and 1 are logged by the boy and girl listeners; the whole array is also handed
        // to each animal image's listener.
        String[] skinNames = {"boy", "girl", "mouse", "turtle", "rabbit", "peacock", "owl", "penguin", "bat", "beaver",
                "panda", "sheep", "cow", "lama", "zebra", "morse", "girafe", "cat", "dog", "ostrich", "monkey", "aries",
                "gnou", "pterodactyle", "bison", "crocodile", "bear", "diplodocus_green", "diplodocus_blue",
                "triceratops", "hippopotamus", "tiger", "lion", "elephant"
        };
        boy.setUserObject("boy");
        boy.addListener(new AvatarChoiceListener(this, sound, analytics, skinNames, 0));
        addActor(boy);
        girl.setUserObject("girl");
        girl.addListener(new AvatarChoiceListener(this, sound, analytics, skinNames, 1));
        addActor(girl);
        Array array = skin.getAtlas().findRegions("animals");
        this.optionCount = array.size;
        for (int i = 0; i < this.optionCount; i++) {
            Image image = new Image(new TextureRegionDrawable((TextureAtlas.AtlasRegion) array.get(i)), Scaling.fit);
            // The user object is the region's position in the animals array, which is its child
            // index minus 2.
            image.setUserObject(i);
            image.addListener(new MultiClickListener(this, sound, image, analytics, skinNames));
            addActor(image);
        }
        // Selection frame, always kept as the last child
        Image img = new Image(skin.getDrawable("ui-frame"));
        // The frame is 8 units larger than an item, so the -4 offset used when positioning it
        // centres it over the selected child.
        img.setSize(frameSize + 8, frameSize + 8);
        addActor(img);
    }

    @Override
    public final float getPrefHeight() {
        // validate runs layout first, so the returned height matches the current width.
        validate();
        return prefHeightValue;
    }

    public final String getSelectedSkinPath() {
        if (selectedIndex == 0) {
            return "skin/player-boy";
        }
        if (selectedIndex == 1) {
            return "skin/player-girl";
        }
        // Animal children map to index minus 1: child 2, the first animal image, gives
        // skin/animals/1.
        return "skin/animals/" + (selectedIndex - 1);
    }

    public final void selectIndex(int index) {
        selectedIndex = index;
        // index must be a child below the frame, and the frame must stay the last child for this
        // lookup to find it.
        Actor frame = getChildren().get(getChildren().size - 1);
        Actor selected = getChildren().get(index);
        frame.clearActions();
        frame.addAction(Actions.moveTo(selected.getX() - 4.0f, selected.getY() - 4.0f, 0.25f, Interpolation.pow2Out));
    }

    @Override
    public final void layout() {
        float width = getWidth();
        float height = getHeight();
        // Each cell is frameSize plus a 4-unit gap, and items start 5 units from the left.
        float cellTotalSize = this.frameSize + 4;
        float prevHeight = prefHeightValue;

        float startX = 0.0f;
        float startHeight = height;
        float curX = startX;
        float curHeight = startHeight;
        Array<Actor> children = getChildren();
        int childCount = children.size - 1;
        for (int i = 0; i < childCount; i++) {
            Actor item = children.get(i);
            item.setSize(this.frameSize, this.frameSize);
            item.setPosition(5.0f + curX, curHeight - cellTotalSize);
            curX += cellTotalSize;
            // Wraps when the next cell would pass the width. Width 200 and frameSize 40 give
            // 44-unit cells at x 5, 49, 93 and 137; after the fourth, 5+176+44=225 exceeds 200.
            if (5.0f + curX + cellTotalSize > width) {
                curHeight -= cellTotalSize;
                curX = 0.0f;
            }
        }
        // A partly filled last row still counts as a full row of height.
        if (curX != 0.0f) {
            curHeight -= cellTotalSize;
        }
        prefHeightValue = getHeight() - curHeight;
        // Parents are asked to lay out again only when the measured height changed.
        if (prefHeightValue != prevHeight) {
            invalidateHierarchy();
        }
        // selectIndex records the index and starts a move, but the actions are cleared right away,
        // so after layout the frame snaps to the selection without animating.
        selectIndex(selectedIndex);
        Actor selected = getChildren().get(selectedIndex);
        Actor frameImg = getChildren().get(getChildren().size - 1);
        frameImg.clearActions();
        frameImg.setPosition(selected.getX() - 4.0f, selected.getY() - 4.0f);
    }
}
