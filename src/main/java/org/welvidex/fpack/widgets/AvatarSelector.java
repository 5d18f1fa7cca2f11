/*
 * Manages the seats of a game lobby table. Each AvatarSlot in slots holds a PlayerCard taken from
 * a human grid, a guest pool, an AI pool or an optional online pool. setSeatCount trims or grows
 * the slots, restores remembered seats from settings, replaces humans above maxHumans through
 * fillEmptySeat and keeps one local human seated, then rebuilds the layout and notifies listeners.
 * assignSeat and swapSeats change which card a slot holds, store the change with
 * settings.updateSeat and notify listeners. Every slot registers a drag source and a drop target
 * on the shared dragAndDrop, and detached groups get extra targets kept in sources.
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.lobby.LobbyPlayer;
import app.lobby.LoadingSpinner;
import app.lobby.StatusContainer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

public final class AvatarSelector extends Table implements SelectionListener, GroupCallback, Disposable
{
   /**
    * Seat index that receives a local human when a seat change leaves no human seated.
    */
   public static final int FIRST_SEAT = 0;
   /**
    * Seat that the next attached card or profile popup fills; advanced modulo slots.size() after
    * each attach and wrapped again in setSeatCount.
    */
   public int turnIndex;
   public final GameScreen context;
   public final Game game;
   /**
    * Shared by every slot's source and target and by the detached-group targets, so each
    * registration must be removed when its slot or actor goes away.
    */
   public final DragAndDrop dragAndDrop = new DragAndDrop();
   /**
    * Drop targets made in onGroupDetached, kept so onActorChanged can find and unregister the one
    * that wraps a given actor.
    */
   public final ArrayList<DragAndDrop.Target> sources = new ArrayList<>();
   /**
    * Seats in table order; a slot's index here is the seat number passed to assignSeat, swapSeats
    * and settings.updateSeat.
    */
   public final ArrayList<AvatarSlot> slots = new ArrayList<>();
   public final AvatarGrid humanList;
   public final IconPickerRow guestPool;
   public final IconPickerRow aiPool;
   public final StatusContainer onlinePool;
   public final boolean aiAllowed;
   @SuppressWarnings({"rawtypes", "unchecked"})
   public final SnapshotArray<SelectionCallback> listeners = new SnapshotArray<>(SelectionCallback.class);
   public final PlayerCountSelector seatCountSelector;
   /**
    * Upper bound on seats held by human players; with the default of 1000 the replacement in
    * setSeatCount and assignSeat only starts above 1000 humans.
    */
   public int maxHumans = 1000;

   /**
    * Builds all pools and aiAllowed before the first setSeatCount call, because filling seats
    * reads every one of them.
    */
   public AvatarSelector(GameScreen context, Game game)
   {
      super();
      this.context = context;
      this.game = game;

      // Avatars
      humanList = new AvatarGrid(this, context);

      // Guests
      guestPool = new IconPickerRow(context, this, new PlayerProfile[] {
              context.gameState.players.findProfile(PlayerRegistry.guestId) });

      // AIs
      aiPool = new IconPickerRow(context, this, game.players.toArray());

      // Online
      onlinePool = context.nearbyManager != null && game.onlinePlay ? new StatusContainer(context, this) : null;
      // Must be set before setSeatCount, which falls back to AI cards only when this is true.
      aiAllowed = game.players.size > 0;

      // Seats
      seatCountSelector = new PlayerCountSelector(context.skin, context.sounds, context.settings, game.values,
              new boolean[game.values.length], context.strings.get("race.label"),
              (com.badlogic.gdx.graphics.glutils.ShaderProgram) GameAssets.grayscaleShader.get(context.assets), this);
      // Seats the player count that the selector starts on; setSeatCount also rebuilds the layout
      // and notifies listeners.
      setSeatCount(seatCountSelector.playerCounts[seatCountSelector.selectedIndex]);

      rebuildLayout();
   }

   @Override
   public float getPrefWidth()
   {
      // Fixed preferred width, whatever the children need.
      return 350f;
   }

   @Override
   public void onActorChanged(Actor icon)
   {
      {
         // The search compares by identity and stops at the first match, so only one target is
         // removed per call.
         var idx = -1;
         for (int i = 0, n = sources.size(); i < n; i++)
         {
            if (sources.get(i).getActor() == icon)
            {
               idx = i;
               break;
            }
         }
         if (idx != -1)
         {
            dragAndDrop.removeTarget(sources.remove(idx));
         }
      }

      // A removed player card leaves its seat to a guest
      if (icon instanceof PlayerCard)
      {
         var seat = -1;
         for (int i = 0, n = slots.size(); i < n; i++)
         {
            if (Objects.equals(slots.get(i).card, icon))
            {
               seat = i;
               break;
            }
         }
         if (seat != -1)
         {
            // A new guest card is made from the pool's first selection and seated where the
            // removed card was.
            assignSeat(seat, guestPool.addIcon(guestPool.selections[0]));
         }
      }
      updateSeatLimits();
   }

   @Override
   public void onGroupAttached(WidgetGroup icon)
   {
      context.sounds.playSystemClick();
      if (icon instanceof PlayerCard card)
      {
         assignSeat(turnIndex, card);
      }
      else if (icon instanceof ProfileSelector ps)
      {
         // The profile picked in the popup is added to the picker's row and seated here.
         final int seat = turnIndex;
         // Any selector other than the AI pool's picker is treated as the guest picker.
         final IconPickerRow row = ps == aiPool.iconPicker ? aiPool : guestPool;
         ps.showProfileMenu(context, p -> assignSeat(seat, row.addIcon(p)));
      }
      // slots must not be empty here, or the modulo throws ArithmeticException.
      turnIndex = (turnIndex + 1) % slots.size();
   }

   @Override
   public void onGroupDetached(WidgetGroup icon)
   {
      var targetActor = new SeatDropTarget(icon, this);
      sources.add(targetActor);
      dragAndDrop.addTarget(targetActor);
      updateSeatLimits();
   }

   /**
    * clearChildren drops both the table cells and the free slot actors, so every section is
    * re-added in order and the slots are put back at the end.
    */
   public void rebuildLayout()
   {
      clearChildren();

      // Label
      if (seatCountSelector.playerCounts.length > 1)
      {
         add(new PixelSnapLabel(context.strings.get("nb.players"), context.skin)).left().padTop(3).colspan(1);
         row();
         add(seatCountSelector).space(2).expand().fill().colspan(1);
         row();
         add(new PixelSnapLabel(context.strings.get("select.players"), context.skin)).left().pad(5).colspan(1);
         row();
      }

      // Top pool: humans
      if (game.values.length == 0)
      {
         add(humanList).space(2).expand().fill().row();
      }
      else
      {
         var humanPanel = new Table();
         humanPanel.add(humanList).space(2).expand().fill().row();
         humanPanel.add(new Image(context.skin.getDrawable("gray"))).fill().expandX().height(1).row();
         humanPanel.add(new Image(context.skin.getDrawable("gray"))).fill().expandX().height(1).row();
         humanPanel.add(guestPool).space(2).expand().fill().row();

         var holder = new Table();
         holder.add(new LoadingSpinner(context.strings.get("select.section.human"), context.skin)).space(2).fill();
         holder.add(humanPanel).expand().fill();
         add(holder).space(2).expand().fill().row();
      }

      // AI players pool
      if (game.values.length != 0 && aiAllowed && slots.size() > 1)
      {
         add(new Image(context.skin.getDrawable("gray"))).fill().expandX().height(1).row();
         var holder = new Table();
         holder.add(new LoadingSpinner(context.strings.get("select.section.ai"), context.skin)).space(2).fill();
         holder.add(aiPool).expand().fill();
         add(holder).space(2).expand().fill().row();
      }

      // Online players pool
      if (onlinePool != null)
      {
         boolean showOnline = true;
         // without enough seats from the game, the seat selector must offer at least two players
         if (game.values.length == 0 || game.maxValue() < 2)
         {
            Integer maxCount = null;
            for (int count : seatCountSelector.playerCounts)
            {
               if (maxCount == null || maxCount < count)
               {
                  maxCount = count;
               }
            }
            showOnline = Objects.requireNonNull(maxCount) >= 2;
         }
         if (showOnline)
         {
            add(new Image(context.skin.getDrawable("gray"))).fill().expandX().height(1).row();
            var holder = new Table();
            holder.add(new LoadingSpinner(context.strings.get("select.section.online"), context.skin)).space(2).fill();
            holder.add(onlinePool).expand().fill();
            add(holder).space(2).expand().fill().row();
         }
      }

      // Re-add the seat actors after the table's children have been cleared
      for (var slot : slots)
      {
         // Slots are free actors, not table cells; layout() places each one over its card.
         addActor(slot);
      }
   }

   public int countSeatsOfType(PlayerType type)
   {
      int count = 0;
      for (var slot : slots)
      {
         if (slot.card.player.type == type)
         {
            count++;
         }
      }
      return count;
   }

   @Override
   public void layout()
   {
      super.layout();
      for (var slot : slots)
      {
         slot.clearActions();
         slot.getColor().a = 1f;
         // A card with no parent has no position to follow, so its slot keeps its last position.
         if (slot.card.getParent() == null) continue;
         var next = slot.tmpVec.set(slot.card.getX(), slot.card.getY());
         slot.card.getParent().localToAscendantCoordinates(slot.actor, next);
         slot.setPosition(next.x - 4, next.y - 4);
      }

   }

   public Array<PlayerProfile> collectPlayers(Array<PlayerProfile> playerList)
   {
      if (playerList == null)
      {
         playerList = new Array<>(slots.size());
      }
      playerList.clear();
      for (var slot : slots)
      {
         var player = slot.card.player;
         if (player.isGuest() || player.isAi())
         {
            // guests and AIs get a copy with a fresh id
            player = new PlayerProfile(UUID.randomUUID(), player);
         }
         if (!playerList.contains(player, false))
         {
            playerList.add(player);
         }
         else
         {
            var guest = context.gameState.players.findProfile(PlayerRegistry.guestId);
            playerList.add(new PlayerProfile(UUID.randomUUID(), guest));
         }
      }
      return playerList;
   }

   public void notifyListeners()
   {
      var ls = listeners.begin();
      for (int i = 0, n = listeners.size; i < n; i++)
      {
         ls[i].onSelected(this);
      }
      listeners.end();
   }

   public void setSeatCount(int seatCount)
   {
      PlayerCard profile = null;
      while (slots.size() > seatCount)
      {
         var back = slots.remove(slots.size() - 1);
         // The removed slot fades out for half a second and then removes itself from its parent.
         back.addAction(Actions.sequence(Actions.fadeOut(.5f, Interpolation.pow2Out), Actions.removeActor()));
         dragAndDrop.removeSource(back.source);
         dragAndDrop.removeTarget(back.target);
         if (back.card.player.isAvatar())
         {
            // keep the avatar to seat it again below
            profile = back.card;
         }
         else if (back.card.player.isGuest())
         {
            guestPool.removeIcon(back.card);
         }
         else if (back.card.player.isAi())
         {
            aiPool.removeIcon(back.card);
         }
      }

      while (slots.size() < seatCount)
      {
         // A remembered player id for this seat index is read first from "humans.seat", then from
         // the entry under the game's name.
         UUID user = null;
         var settings = context.settings;
         var idx = slots.size();
         UUID[] humanSeats = settings.seats.get("humans.seat");
         if (humanSeats != null)
         {
            user = humanSeats[idx];
         }
         if (user == null && game != null)
         {
            UUID[] gameSeats = settings.seats.get(game.name);
            if (gameSeats != null)
            {
               user = gameSeats[idx];
            }
         }
         PlayerCard select = null;
         if (user != null)
         {
            // a player who already has a seat is not seated again
            AvatarSlot seated = null;
            for (var slot : slots)
            {
               if (Objects.equals(slot.card.player.id, user))
               {
                  seated = slot;
                  break;
               }
            }
            // A remembered id that is already seated is not looked up again, so the seat falls
            // back to the AI or guest default below.
            var seatProfile = seated == null ? context.gameState.players.findProfile(user) : null;
            if (seatProfile != null)
            {
               // A remembered AI profile is reused only while the AI pool still offers it.
               if (seatProfile.isAi() && Arrays.asList(aiPool.selections).contains(seatProfile))
               {
                  select = aiPool.addIcon(seatProfile);
               }
               else if (seatProfile.isGuest())
               {
                  // A remembered guest gets a new guest card rather than its old identity.
                  select = guestPool.addIcon(guestPool.selections[0]);
               }
               else
               {
                  // try and find previously connected players
                  if (seatProfile.dirty)
                  {
                     // A dirty profile is looked up only in the online pool; if that pool is
                     // absent or has no window for it, select stays null and the seat falls back
                     // below.
                     if (onlinePool != null)
                     {
                        select = onlinePool.findPlayerWindow(seatProfile);
                     }
                  }
                  else
                  {
                     // Does a seat exist for this player already?
                     for (int i = 0, n = humanList.getChildren().size; i < n; i++)
                     {
                        var c = humanList.getChildren().get(i);
                        if ((c instanceof PlayerCard card) && card.player == seatProfile)
                        {
                           select = card;
                           break;
                        }
                     }
                     if (select == null)
                     {
                        Gdx.app.log("AvatarSelector", "Player icon was not found for player '" + seatProfile.id + "'");
                     }
                  }
               }
            }
         }
         if (select == null && aiAllowed)
         {
            // Fallback is the middle AI profile, e.g. with 5 selections the one at index 2.
            select = aiPool.addIcon(aiPool.selections[aiPool.selections.length / 2]);
         }
         if (select == null)
         {
            select = guestPool.addIcon(guestPool.selections[0]);
         }
         // idx equals slots.size(), so the new slot is always appended.
         slots.add(idx, new AvatarSlot(this, idx, select));
         var back = slots.get(idx);
         dragAndDrop.addSource(back.source);
         dragAndDrop.addTarget(back.target);
         addActor(back);
      }

      // Wraps turnIndex into the new range, e.g. 5 with 3 seats becomes 2.
      turnIndex = turnIndex % seatCount;
      // Each pass replaces at most one human through fillEmptySeat, until the count of humans is
      // within maxHumans.
      while (true)
      {
         int humans = 0;
         for (var slot : slots)
         {
            if (slot.card.player.isHuman())
            {
               humans++;
            }
         }
         if (humans <= maxHumans)
         {
            break;
         }
         if (!fillEmptySeat(-1))
         {
            // Could not replace enough humans: pick the largest player count
            // that keeps the local humans within maxHumans.
            var maxPlayerCount = seatCount - humans + maxHumans;
            for (int i = seatCountSelector.playerCounts.length - 1; i > -1; --i)
            {
               if (seatCountSelector.playerCounts[i] <= maxPlayerCount)
               {
                  seatCountSelector.selectPlayers(seatCountSelector.playerCounts[i],
                          seatCountSelector.flags[i]);
                  return;
               }
            }
            // Reached when even the smallest offered count exceeds maxPlayerCount.
            throw new GdxRuntimeException("Failed to find a number of players that can be satisfied: " + maxPlayerCount + " / "
                                                  + humans + " local humans for a max of " + maxHumans);
         }
      }

      // Make sure at least one local human is seated
      int localHumans = 0;
      for (var slot : slots)
      {
         if (slot.card.player.isHuman())
         {
            localHumans++;
         }
      }
      if (localHumans == 0)
      {
         // The avatar removed while trimming seats is preferred over a new guest card.
         if (profile != null)
         {
            assignSeat(FIRST_SEAT, profile);
         }
         else
         {
            assignSeat(FIRST_SEAT, guestPool.addIcon(guestPool.selections[0]));
         }
      }

      // Guests may fill every seat, while AI cards are capped one lower, e.g. 4 seats allow 3 AI
      // cards.
      guestPool.maxIcons = seatCount;
      guestPool.updateVisibility();
      aiPool.maxIcons = seatCount - 1;
      aiPool.updateVisibility();

      for (var slot : slots)
      {
         // Seats fade back to white over half a second.
         slot.addAction(Actions.color(Color.WHITE, .5f, Interpolation.pow2Out));
      }

      rebuildLayout();
      notifyListeners();
   }

   public boolean fillEmptySeat(int skipSeat)
   {
      for (int cIndex = 0, cs = slots.size(); cIndex < cs; cIndex++)
      {
         if (cIndex == skipSeat)
         {
            continue;
         }
         var card = slots.get(cIndex);
         if (!card.card.player.isHuman())
         {
            continue;
         }
         if (aiAllowed)
         {
            // MathUtils.random(int, int) includes both ends, so any selection can be picked.
            assignSeat(cIndex, aiPool.addIcon(aiPool.selections[MathUtils.random(0, aiPool.selections.length - 1)]));
            return true;
         }
         else
         {
            // Try to find an available online player
            var status = context.networkManager.state;
            LobbyPlayer other = null;
            PlayerCard guest = null;
            for (var player : status.getPlayers2())
            {
               boolean seated = false;
               for (var slot : slots)
               {
                  if (Objects.equals(player.getId(), slot.card.player.id))
                  {
                     seated = true;
                     break;
                  }
               }
               if (seated)
               {
                  // Player skipped
                  continue;
               }

               // How many seats are already taken from the player's device?
               int countFromSameDevice = 0;
               // A seat with no matching lobby player contributes a null address, which matches
               // only a candidate whose address is also null.
               for (var slot : slots)
               {
                  LobbyPlayer otherr = null;
                  for (var p : status.getPlayers2())
                  {
                     if (Objects.equals(p.getId(), slot.card.player.id))
                     {
                        otherr = p;
                        break;
                     }
                  }
                  if (Objects.equals(otherr != null ? otherr.getAddress() : null, player.getAddress()))
                  {
                     countFromSameDevice++;
                  }
               }
               // If there are already enough humans from that device, select a new one, or not at all
               if (countFromSameDevice < maxHumans)
               {
                  other = player;
                  break;
               }
            }
            // The online window is looked up only when a candidate was found and the online pool
            // exists; a null window makes the attempt fail.
            if (other != null
                    && onlinePool != null
                    && (guest = onlinePool.findPlayerWindow(context.gameState.players.findProfile(other.getId()))) != null)
            {
               assignSeat(cIndex, guest);
               return true;
            }
            else
            {
               // Could not fill with an AI or online player
               return false;
            }
         }
      }
      return false;
   }

   public void assignSeat(int seat, PlayerCard newProfile)
   {
      var back = slots.get(seat);
      if (back.card == newProfile)
      {
         return;
      }
      // Swap if in other slot
      for (int i = 0, n = slots.size(); i < n; i++)
      {
         if (i != seat && slots.get(i).card == newProfile)
         {
            swapSeats(seat, i);
            notifyListeners();
            return;
         }
      }

      int humanCount = 0;
      for (var slot : slots)
      {
         if (slot.card.player.isHuman())
         {
            humanCount++;
         }
      }
      var isOndevice = newProfile.player.isHuman();
      if (!isOndevice && humanCount == 1 && back.card.player.isHuman())
      {
         // Swap a human with an online player
         // Are there any available AI / online seats?
         boolean swaped = false;
         for (int i = 0, n = slots.size(); i < n; i++)
         {
            // Walks all seats in rotation from seat, e.g. seat 1 of 4 visits 1, 2, 3, 0, and back
            // ends as the last dirty or AI seat visited.
            var walk = slots.get((seat + i) % slots.size());
            var otherPlayer = walk.card.player;
            if (otherPlayer.dirty || otherPlayer.isAi())
            {
               back = slots.get((seat + i) % slots.size());
               swaped = true;
            }
         }
         // No AI or online seat found: give the new card back to its pool
         if (!swaped)
         {
            if (newProfile.player.isGuest())
            {
               guestPool.removeIcon(newProfile);
            }
            if (newProfile.player.isAi())
            {
               aiPool.removeIcon(newProfile);
            }
            return;
         }
      }

      if (back.card.player.isGuest())
      {
         guestPool.removeIcon(back.card);
      }
      if (back.card.player.isAi())
      {
         aiPool.removeIcon(back.card);
      }
      back.card = newProfile;
      back.refresh();
      // indexOf is used because back may be a different slot than the requested seat.
      context.settings.updateSeat(game, slots.indexOf(back), newProfile.player);
      // Too many avatars and guests push one other human out; the seat just filled is skipped.
      if (countSeatsOfType(PlayerType.Avatar) + countSeatsOfType(PlayerType.Guest) > maxHumans)
      {
         fillEmptySeat(seat);
      }
      notifyListeners();
   }

   public void swapSeats(int seat_1, int seat_2)
   {
      if (seat_1 == seat_2)
      {
         return;
      }
      if (seat_1 >= slots.size())
      {
         return;
      }
      if (seat_2 >= slots.size())
      {
         return;
      }

      var avatar1 = slots.get(seat_1);
      var avatar1_cards = avatar1.card;
      var avatar2 = slots.get(seat_2);
      var avatar2_cards = avatar2.card;
      avatar1.card = avatar2_cards;
      avatar2.card = avatar1_cards;
      avatar1.refresh();
      avatar2.refresh();

      context.settings.updateSeat(game, seat_1, avatar1.card.player);
      context.settings.updateSeat(game, seat_2, avatar2.card.player);
      notifyListeners();
   }

   @Override
   public void dispose()
   {
   }

   /**
    * If remote players are connected, marks the player counts that need more
    * remote devices than are connected, and moves the selection away from
    * such a count.
    */
   public void updateSeatLimits()
   {
      var menuController = context.networkManager;
      if (menuController == null) return;
      var seatSelector = seatCountSelector;
      if (seatSelector == null) return;
      var players = Arrays.asList(menuController.state.getPlayers2());
      // Players are grouped by address, so three players from two addresses count as 2; no players
      // still counts as 1.
      var adressedPlayers = new HashSet<Object>();
      var uniquePlayers = new ArrayList<LobbyPlayer>();
      for (var p : players)
      {
         if (adressedPlayers.add(p.getAddress()))
         {
            uniquePlayers.add(p);
         }
      }
      var uniquePlayerCount = Math.max(1, uniquePlayers.size());

      for (int i = 0; i < seatSelector.playerCounts.length; i++)
      {
         // Only flagged counts are greyed: a count above the device total gets the selector's
         // shader, and null restores the normal look.
         if (seatSelector.flags[i])
         {
            seatSelector.options[i].shader =
                    seatSelector.playerCounts[i] <= uniquePlayerCount ?
                            null :
                            seatSelector.shader;
         }
      }

      // When the selected flagged count needs too many devices, the scan goes from the largest
      // count down to the first flagged count that fits, or the first unflagged count no larger
      // than the current one. Example: counts {2, 3, 4}, all flagged, 2 devices and 4 selected
      // gives 2.
      if (seatSelector.flags[seatSelector.selectedIndex]
                  && seatSelector.playerCounts[seatSelector.selectedIndex] > uniquePlayerCount)
      {
         for (int i = seatSelector.playerCounts.length - 1; i >= 0; i--)
         {
            if ((seatSelector.playerCounts[i] <= uniquePlayerCount && seatSelector.flags[i])
                        || (seatSelector.playerCounts[i] <= seatSelector.playerCounts[seatSelector.selectedIndex]
                        && !seatSelector.flags[i]))
            {
               seatSelector.selectPlayers(seatSelector.playerCounts[i], seatSelector.flags[i]);
               break;
            }
         }
      }
   }
}
