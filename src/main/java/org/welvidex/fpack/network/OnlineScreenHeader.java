/*
 * Shows a status bar at the top of the stage while the network manager exists, is not offline and
 * is not searching for a nearby lobby, and isModal is false. The constructor lays out the icon,
 * status text, endpoint count and interface icons. It also snapshots the lobby players and, when a
 * manager exists, makes a click open an OnlineInfoDialog. Each act call re-checks whether the bar
 * is active, fades it in or out, and writes the visible part of its height into the context.H
 * entry keyed by safeAreaTag. While active, act also refreshes padding, text, warning icons, the
 * distinct-endpoint count and join and leave notices.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.welvidex.fpack.network.nearby.NearbyInterface;

import unnamed.an0;
import unnamed.at0;
import unnamed.bs;
import unnamed.d9;
import unnamed.gr0;
import unnamed.hf1;
import unnamed.hn0;
import unnamed.km;
import unnamed.lf0;
import unnamed.ms1;
import unnamed.n82;
import unnamed.q51;
import unnamed.r2;
import unnamed.rb0;
import unnamed.ss;
import unnamed.th;
import unnamed.w4;
import unnamed.yh;

/**
 * The header is itself the Table, and q51's onModalBegin and onModalEnd calls are forwarded to
 * modal.
 */
public final class OnlineScreenHeader extends Table implements q51, Disposable {
   private final lf0 context;
   /**
    * Holds the last lobby array seen while the header was active. act compares against it to find
    * who joined or left, so it starts empty and the constructor fills it when a manager exists.
    */
   private LobbyPlayer[] prevLobbyPlayers = new LobbyPlayer[0];
   private final HorizontalGroup interfaceStates = new HorizontalGroup();
   /**
    * Built by gr0.i from this instance's hash code and a fixed prefix. The same string keys every
    * context.H call here, from construction to dispose.
    */
   private final String safeAreaTag = gr0.i(this.hashCode(), "OnlineScreenHeader_");
   private final hf1 info;
   private final hf1 nEndPoints;
   /**
    * Holds the result of the last activity check. act compares the new value with it so that a
    * fade starts only on a change.
    */
   private boolean active;
   /**
    * Also attached as a listener to the info dialog; isModal reads its field a.
    */
   private final yh modal;

   public OnlineScreenHeader(lf0 context) {
      super();
      this.context = context;
      this.modal = new yh();
      this.setName("OnlineHeader");
      this.setTouchable(n82.enabled);
      Skin skin = this.context.k;
      this.setBackground(skin.getDrawable("gray"));
      // setTransform(true) lets the 0.5 scale apply to the group's children, and origin 4 is
      // Align.bottom, so the icon shrinks toward its base. The cell height uses the scaled height
      // because the Table lays out by unscaled size.
      AnimatedOnlineIcon onlineIcon = new AnimatedOnlineIcon(Objects.requireNonNull(skin.getDrawable("player-online")), Objects.requireNonNull(skin.getDrawable("alpha-star")));
      onlineIcon.setTransform(true);
      onlineIcon.setOrigin(4);
      onlineIcon.setScale(0.5F);
      this.info = new hf1("", skin);
      this.nEndPoints = new hf1("0", skin);
      r2 phone = new Image(skin.getDrawable("icon-phone"), Scaling.fit);
      this.add(onlineIcon).height(onlineIcon.getHeight() * onlineIcon.getScaleY());
      this.add(this.info).padLeft(4.0F);
      // The empty expanding cell pushes the count, phone and interface icons to the right edge.
      this.add().expand();
      this.add(this.nEndPoints).padRight(4.0F);
      this.add(phone).size(28.0F).padRight(8.0F);
      this.add(this.interfaceStates);
      this.context.H.d(this.safeAreaTag);
      NetworkManager manager = this.context.E;
      if (manager != null) {
         // Taking this snapshot here keeps the first act from announcing everyone already in the
         // lobby as joined.
         this.prevLobbyPlayers = manager.getLobbyPlayers();
         // Count endpoints once per distinct address
         HashSet<Address> seenAddresses = new HashSet<>();
         ArrayList<LobbyPlayer> distinctPlayers = new ArrayList<>();
         for (LobbyPlayer lobbyPlayer : this.prevLobbyPlayers) {
            // HashSet.add returns false for an address already seen, so only the first player per
            // address counts; three players on two devices show 2.
            if (seenAddresses.add(lobbyPlayer.getAddress())) {
               distinctPlayers.add(lobbyPlayer);
            }
         }

         this.nEndPoints.setText(distinctPlayers.size());
         // The listener is added only when a manager exists at construction, so a header built
         // without one never opens the dialog.
         this.addListener(new bs() {
            @Override
            public void clicked(InputEvent inputEvent, float x, float y) {
               OnlineScreenHeader.this.getContext().d.a();
               new OnlineInfoDialog(OnlineScreenHeader.this.getContext()).addListener(OnlineScreenHeader.this.modal)
                  .show(OnlineScreenHeader.this.getStage());
            }
         });
      }

      manager = this.context.E;
      boolean isActive;
      if (manager != null && !manager.isOffline() && !this.context.E.isSearchNearbyLobby() && !this.isModal()) {
         isActive = true;
      } else {
         isActive = false;
      }

      // An inactive header starts hidden with colour field d at zero. Its first fade-in begins
      // from zero, and act reserves no inset until d rises.
      this.active = isActive;
      if (!this.active) {
         this.getColor().d = 0.0F;
         this.setVisible(false);
      }
   }

   public static void onFadeOutFinished$lambda$1(OnlineScreenHeader header) {
      hideAfterFade(header);
   }

   /**
    * Zeroes field b of this tag's entry, which act stops writing once d reaches zero. It then
    * hides the header so super.act no longer runs.
    */
   private static final void hideAfterFade(OnlineScreenHeader header) {
      header.context.H.e(header.safeAreaTag).b = 0.0F;
      header.setVisible(false);
   }

   @Override
   public void act(float delta) {
      // The same four conditions as in the constructor, re-read on every call.
      boolean wasActive = this.active;
      this.active = this.context.E != null && !this.context.E.isOffline() && !this.context.E.isSearchNearbyLobby() && !this.isModal();
      if (this.active != wasActive) {
         // clearActions drops a half-finished fade, so the opposite fade starts from the current
         // value instead of competing with it.
         this.clearActions();
         if (this.active) {
            // Visibility must be set before the fade, because super.act advances actions only for
            // a visible header.
            this.setVisible(true);
            this.addAction(Actions.fadeIn(0.5F, Interpolation.fastSlow));
         } else {
            // The header stays visible during the fade-out until the queued run action fires after
            // 0.5 s.
            this.addAction(Actions.sequence(Actions.fadeOut(0.5F, Interpolation.fastSlow), Actions.run(new w4(this, (byte)13))));
         }
      }

      if (this.isVisible()) {
         super.act(delta);
      }

      if (this.getColor().d > 0.0F) {
         // For example, a label preferring a height of 20 gives max(32,20)+4 = 36, and at d = 0.5
         // mid-fade 18 is reserved. A value is written, followed by invalidateHierarchy, only when
         // it differs, so a steady header does not relayout on every call.
         float headerHeight = Math.max(32.0F, this.nEndPoints.getPrefHeight()) + 4.0F;
         // Reserve the visible part of the header at the top of the safe area
         float dstTopInset = this.getColor().d * headerHeight;
         if (dstTopInset != this.context.H.e(this.safeAreaTag).b) {
            this.context.H.e(this.safeAreaTag).b = dstTopInset;
            this.invalidateHierarchy();
         }

         if (this.active) {
            // The paddings keep content inside the rectangle from context.H.b. Left is its x,
            // right is the gap to the world width, and top is the gap above it minus headerHeight.
            // For a world 800 high, safe y 0, safe height 740 and headerHeight 36, padTop is 24.
            // Each padding is set only when it changes.
            Rectangle safeArea = this.context.H.b(this.getStage());
            if (this.getPadLeft() != safeArea.x) {
               this.padLeft(safeArea.x);
            }

            if (this.getPadRight() != this.getStage().p.getWorldWidth() - safeArea.width - safeArea.x) {
               this.padRight(this.getStage().p.getWorldWidth() - safeArea.width - safeArea.x);
            }

            if (this.getPadTop() != this.getStage().p.getWorldHeight() - safeArea.height - safeArea.y - headerHeight) {
               this.padTop(this.getStage().p.getWorldHeight() - safeArea.height - safeArea.y - headerHeight);
            }

            if (this.getPadBottom() != 4.0F) {
               this.padBottom(4.0F);
            }

            // The text is chosen in a fixed order of priority. If no case matches, the previous
            // text stays.
            ms1 screen = this.context.a.a;
            if (this.context.E.isOffline()) {
               this.info.setText(this.context.p.get("online.header.offline"));
            } else {
               hn0 game;
               // The watching text applies when the current screen is an an0 with a non-null game
               // whose getNLocalHumanPlayers returns zero.
               if (screen instanceof an0 && (game = ((an0)screen).s) != null && ((th)game).a_2.a.getNLocalHumanPlayers() == 0) {
                  this.info.setText(this.context.p.get("online.header.watching"));
               } else if (this.context.E.isHostingOnlineLobby()) {
                  this.info.setText(this.context.p.get("online.header.hosting.online"));
               } else if (this.context.E.isHostingNearbyLobby()) {
                  this.info.setText(this.context.p.get("online.header.hosting.nearby"));
               } else if (this.context.E.isSearchNearbyLobby()) {
                  this.info.setText(this.context.p.get("online.header.searching.nearby"));
               } else if (this.context.E.getLobbyHostAddress() instanceof NearbyAddress) {
                  this.info.setText(this.context.p.get("online.header.guest.nearby"));
               } else if (this.context.E.getLobbyHostAddress() instanceof OnlineAddress) {
                  this.info.setText(this.context.p.get("online.header.guest.online"));
               }
            }

            // For each interface, an icon named wifi.state or ble.state is present only while that
            // interface reports not activated, and the name lookup keeps it to one icon. A null
            // interface leaves any existing icon as it is.
            NearbyInterface wifi = this.context.D.getWifi();
            if (wifi != null) {
               r2 wifiState = this.interfaceStates.findActor("wifi.state");
               if (wifi.isActivated()) {
                  if (wifiState != null) {
                     wifiState.remove();
                  }
               } else if (wifiState == null) {
                  r2 wifiIcon = new Image(new km(this.context, "wifi", 24), Scaling.fit);
                  wifiIcon.setName("wifi.state");
                  this.interfaceStates.addActor(wifiIcon);
               }
            }

            NearbyInterface bluetooth = this.context.D.getBluetooth();
            if (bluetooth != null) {
               r2 bleState = this.interfaceStates.findActor("ble.state");
               if (bluetooth.isActivated()) {
                  if (bleState != null) {
                     bleState.remove();
                  }
               } else if (bleState == null) {
                  r2 bleIcon = new Image(new km(this.context, "bluetooth", 24), Scaling.fit);
                  bleIcon.setName("ble.state");
                  this.interfaceStates.addActor(bleIcon);
               }
            }

            LobbyPlayer[] newLobbyPlayers = this.context.E.getLobbyPlayers();
            r2 reconnectingIcon = this.interfaceStates.findActor("reconnecting");
            ArrayList<Address> addresses = new ArrayList<>(newLobbyPlayers.length);
            for (LobbyPlayer lobbyPlayer : newLobbyPlayers) {
               addresses.add(lobbyPlayer.getAddress());
            }

            // Show a warning while any lobby peer is not connected
            Address disconnectedAddress = null;
            // The scan stops at the first address that isConnected rejects. The warning icon named
            // reconnecting exists only while such an address is found.
            Iterator iterator = ss.W(ss.X(addresses)).iterator();
            while (iterator.hasNext()) {
               Address address = (Address)iterator.next();
               if (!this.context.E.isConnected(address)) {
                  disconnectedAddress = address;
                  break;
               }
            }

            if (disconnectedAddress == null) {
               if (reconnectingIcon != null) {
                  reconnectingIcon.remove();
               }
            } else if (reconnectingIcon == null) {
               rb0 warning = this.context.k.getDrawable("warning");
               r2 icon = new Image(warning, Scaling.fit);
               icon.setName("reconnecting");
               this.interfaceStates.addActor(icon);
            }

            // Arrays.equals compares element by element with equals, so a reordered array also
            // counts as a change.
            if (!Arrays.equals(this.prevLobbyPlayers, newLobbyPlayers)) {
               Address localAddress = this.context.E.getLocalAddress();
               HashSet<Address> seenAddresses = new HashSet<>();
               ArrayList<LobbyPlayer> distinctPlayers = new ArrayList<>();
               for (LobbyPlayer lobbyPlayer : newLobbyPlayers) {
                  if (seenAddresses.add(lobbyPlayer.getAddress())) {
                     distinctPlayers.add(lobbyPlayer);
                  }
               }

               // Notify only about changes that happen while the header was already shown
               if (wasActive && localAddress != null) {
                  // When wasActive is false the header has just appeared. Changes made while it
                  // was hidden are then taken into prevLobbyPlayers below without any notice.
                  HashSet<Address> prevSeenAddresses = new HashSet<>();
                  ArrayList<LobbyPlayer> prevDistinctPlayers = new ArrayList<>();
                  for (LobbyPlayer lobbyPlayer : this.prevLobbyPlayers) {
                     if (prevSeenAddresses.add(lobbyPlayer.getAddress())) {
                        prevDistinctPlayers.add(lobbyPlayer);
                     }
                  }

                  for (LobbyPlayer lobbyPlayer : prevDistinctPlayers) {
                     // A left notice is requested for each earlier distinct player that d9.H does
                     // not find in the new array, skipping players for which at0.b with the local
                     // address is true. Joined notices mirror this against the earlier array.
                     if (!d9.H(lobbyPlayer, newLobbyPlayers) && !at0.b(lobbyPlayer.getAddress(), localAddress)) {
                        NotificationFactory.INSTANCE.addPlayerLeft(this.context, lobbyPlayer.getAddress(), this.prevLobbyPlayers);
                     }
                  }

                  for (LobbyPlayer lobbyPlayer : distinctPlayers) {
                     if (!d9.H(lobbyPlayer, this.prevLobbyPlayers) && !at0.b(lobbyPlayer.getAddress(), localAddress)) {
                        NotificationFactory.INSTANCE.addPlayerJoined(this.context, lobbyPlayer.getAddress(), newLobbyPlayers);
                     }
                  }
               }

               // The snapshot is replaced only on a change, and only while the header is active
               // and visible.
               this.prevLobbyPlayers = newLobbyPlayers;
               this.nEndPoints.setText(distinctPlayers.size());
            }
         }
      }
   }

   public final lf0 getContext() {
      return this.context;
   }

   /**
    * True while field a of modal is above zero; act uses this in its activity check.
    */
   public boolean isModal() {
      return this.modal.a > 0;
   }

   @Override
   public void onModalBegin() {
      this.modal.onModalBegin();
   }

   @Override
   public void onModalEnd() {
      this.modal.onModalEnd();
   }

   @Override
   public void dispose() {
      // Passes the tag to context.H.f, as the constructor passed it to context.H.d.
      this.context.H.f(this.safeAreaTag);
   }
}
