/*
 * Lays out an even set of children as two rows of square cards: child x goes in the first row and
 * child x+h in the second, with columns overlapping by a fifth of the card width. Three columns
 * get a special arrangement.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

public final class CardPairLayout extends WidgetGroup {
     @Override
     public final void layout() {
          super.layout();

          // h is the column count; with an odd number of children the last child is never
          // positioned.
          int h = getChildren().size / 2;
          // From two columns up the card side is width/1.8, so 180 wide gives w=100 and columns at
          // x=0, 80, 160; one column fills the width.
          float w = getWidth() / Math.min(h, 1.8f);

          for (int x = 0; x < h; x++) {
               for (int y = 0; y < 2; y++) {
                    // Both rows of a column get the same x and y, so the second-row card is placed
                    // exactly on top of the first.
                    int index = y == 0 ? x : x + h;
                    getChildren().get(index).setSize(w, w);
                    getChildren().get(index).setOrigin(Align.center);
                    getChildren().get(index).setX(x * 0.8f * w);
                    getChildren().get(index).setY(8);

                    if (h == 3 && x == 2) {
                         //special case: with 3 columns the third one is placed above the first two
                         getChildren().get(index).setX(0.4f * w);
                         // For w=100 the third column moves to x=40, y=72, centred over the gap
                         // between the first two.
                         getChildren().get(index).setY(0.64000005f * w + 8);
                    }
               }
          }
     }
}
