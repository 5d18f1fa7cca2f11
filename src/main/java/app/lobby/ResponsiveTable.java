/*
 * Rebuilds its cells whenever its size changes, arranging a header, two panels and a bottom panel
 * to suit the current aspect.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.font.PixelSnapLabel;

public final class ResponsiveTable extends Table {
   public final PixelSnapLabel headerLabel;
   public final Table firstPanel;
   public final Table secondPanel;
   public final Table bottomPanel;

   public ResponsiveTable(PixelSnapLabel headerLabel, Table firstPanel, Table secondPanel, Table bottomPanel) {
      this.headerLabel = headerLabel;
      this.firstPanel = firstPanel;
      this.secondPanel = secondPanel;
      this.bottomPanel = bottomPanel;
      super();
   }

   // Landscape puts the two panels side by side, portrait stacks them
   @Override
   public final void sizeChanged() {
      // reset drops all previous cells and their actors, so each resize starts empty instead of
      // adding a new set of rows under the old ones.
      this.reset();
      float width = this.getWidth();
      float height = this.getHeight();
      PixelSnapLabel header = this.headerLabel;
      Table first = this.firstPanel;
      Table second = this.secondPanel;
      Table bottom = this.bottomPanel;
      // Only a strictly wider size counts as landscape, so a square goes portrait. In landscape,
      // empty expanding cells pad both sides of the panel pair, and in both layouts the bottom
      // panel gets twice the header's share of spare height.
      if (width > height) {
         this.add(header).colspan(4).expand().fill().row();
         this.add().expand();
         this.add(first).expand();
         this.add(second).expand();
         this.add().expand();
         this.row();
         this.add(bottom).colspan(4).expand(1, 2).center().row();
      } else {
         this.add(header).expand(1, 1).fill().row();
         this.add(first).expand().row();
         this.add(second).expand().row();
         this.add(bottom).expand(1, 2).center().row();
      }

   }
}
