/*
 * Runs a two-player air hockey match on a physics table. The constructor builds the walls, two
 * goal bodies, a puck and two mallets each driven by a Striker, then registers the table for
 * contact callbacks. update advances a millisecond timer, steps physics only after a pause, and
 * caps the puck's speed. When the puck touches a goal body, onContactStart credits a side through
 * resetRound, which re-places the pieces, restarts the pause and ends the match at 7 goals.
 */
package app.games;

import app.game.Preferences;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.physics.PhysicsWorld;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import app.physics.BoundsCalculator;
import app.physics.ImpactListener;
import app.physics.PhysicsActor;
import app.game.SceneCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import util.Random2;

public final class HockeyTable extends SyncState implements ImpactListener {
    public final SceneCamera physics;
    /**
     * Goal count for each player, increased in resetRound.
     */
    public final SlotGroup turns;
    /**
     * Taken from the setup's side for seat 0; it flips where the puck is served and which player
     * each goal credits.
     */
    public final boolean playerIsFirst;
    /**
     * Entry 0 counts milliseconds since the last round reset; physics waits until it reaches 2100.
     */
    public final ObservedIntArray timer2;
    public final PhysicsActor[] mallets;
    public final PhysicsActor puck;
    public final Striker[] malletAgents;
    /**
     * Square zones in the four corners, inside which a hard mallet hit makes onImpact reposition
     * the puck.
     */
    public final Rectangle[] cornerZones;
    /**
     * Body indices returned by addBody, which are compared with actor indices in contact
     * callbacks.
     */
    public final int topGoalWall;
    public final int bottomGoalWall;
    public final float halfWidth;
    public final float halfHeight;
    public final Vector3 tmpVector;
    /**
     * Indexed by the puck.size option, so that option must be 0, 1 or 2. The value sets the mallet
     * size, the mallets' starting offset and the corner zone size.
     */
    public static final float[] puckSizes = new float[]{2.0F, 1.8F, 1.5F};

    public HockeyTable(GameSetup setup) {
        super(setup, new SceneCamera(), new SlotGroup(2, Random2.create()), new ObservedIntArray(1));
        SyncModule part = this.getModule(SceneCamera.class);
        this.physics = (SceneCamera) part;
        part = this.getModule(SlotGroup.class);
        this.turns = (SlotGroup) part;
        this.playerIsFirst = this.setup.sideOf(0) == 2;
        this.tmpVector = new Vector3();
        part = this.getModule(ObservedIntArray.class);
        this.timer2 = (ObservedIntArray) part;
        this.halfHeight = 7.0F;
        Preferences options = setup.options;
        int format = options.getInteger(0, "format");
        float goalHalfWidth;
        // Format 0 is 10 wide with a 4-wide goal, format 1 is 8 wide with a 4-wide goal, and
        // format 2 is 7 wide with a 3-wide goal. The table is 14 long in every case.
        switch (options.getInteger(0, "format")) {
            case 0:
                this.halfWidth = 5.0F;
                goalHalfWidth = 2.0F;
                break;
            case 1:
                this.halfWidth = 4.0F;
                goalHalfWidth = 2.0F;
                break;
            case 2:
                this.halfWidth = 3.5F;
                goalHalfWidth = 1.5F;
                break;
            default:
                throw new GdxRuntimeException("Unsupported format: " + format);
        }

        // Side walls plus the end walls on both sides of each goal mouth
        float wallHalfLength = (this.halfWidth - goalHalfWidth) / 2.0F;
        float wallThickness = this.halfWidth / 32.0F;
        Matrix4 matrix = new Matrix4();
        BoundsCalculator walls = PhysicsWorld.createPlane();
        walls.expandBounds(matrix, PhysicsWorld.createSphere(new Vector3(1.0F, 0.0F, 0.0F), -this.halfWidth));
        walls.expandBounds(matrix, PhysicsWorld.createSphere(new Vector3(-1.0F, 0.0F, 0.0F), -this.halfWidth));
        // Walls are moved outward by their thickness so their inner faces sit on the end lines at
        // y = ±7.
        float bottomWallY = -7.0F - wallThickness;
        walls.expandBounds(matrix.setToTranslation(-this.halfWidth + wallHalfLength, bottomWallY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallHalfLength, wallThickness, wallThickness)));
        walls.expandBounds(matrix.setToTranslation(this.halfWidth - wallHalfLength, bottomWallY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallHalfLength, wallThickness, wallThickness)));
        float topWallY = 7.0F + wallThickness;
        walls.expandBounds(matrix.setToTranslation(-this.halfWidth + wallHalfLength, topWallY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallHalfLength, wallThickness, wallThickness)));
        walls.expandBounds(matrix.setToTranslation(this.halfWidth - wallHalfLength, topWallY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallHalfLength, wallThickness, wallThickness)));
        this.physics.addBody(walls, 0.5F, 1.0F);

        // Each goal is a single body made of a back bar 1 beyond the end line and two posts just
        // outside the mouth. onContactStart therefore scores contact with any of these parts as a
        // goal.
        BoundsCalculator bottomGoal = PhysicsWorld.createPlane();
        bottomGoal.expandBounds(matrix.setToTranslation(0.0F, -8.0F - wallThickness, 0.0F),
                PhysicsWorld.createBox(new Vector3(goalHalfWidth, wallThickness, wallThickness)));
        float leftPostX = -goalHalfWidth - wallThickness;
        float postOffset = wallThickness * 2.0F;
        float bottomPostY = -7.5F - postOffset;
        bottomGoal.expandBounds(matrix.setToTranslation(leftPostX, bottomPostY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallThickness, 0.5F, wallThickness)));
        float rightPostX = goalHalfWidth + wallThickness;
        bottomGoal.expandBounds(matrix.setToTranslation(rightPostX, bottomPostY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallThickness, 0.5F, wallThickness)));
        this.bottomGoalWall = this.physics.addBody(bottomGoal, 0.5F, 1.0F);

        BoundsCalculator topGoal = PhysicsWorld.createPlane();
        topGoal.expandBounds(matrix.setToTranslation(0.0F, 8.0F + wallThickness, 0.0F),
                PhysicsWorld.createBox(new Vector3(goalHalfWidth, wallThickness, wallThickness)));
        float topPostY = 7.5F + postOffset;
        topGoal.expandBounds(matrix.setToTranslation(leftPostX, topPostY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallThickness, 0.5F, wallThickness)));
        topGoal.expandBounds(matrix.setToTranslation(rightPostX, topPostY, 0.0F),
                PhysicsWorld.createBox(new Vector3(wallThickness, 0.5F, wallThickness)));
        this.topGoalWall = this.physics.addBody(topGoal, 0.5F, 1.0F);

        this.puck = new PhysicsActor(this.physics, 0.0F, this.playerIsFirst ? 2.0F : -2.0F, 1.0F, 0.5F, 0.1F, 0.1F);
        // The puck may travel two radii past each end line, which lets it reach into the goal
        // pockets, but it stays within the side walls.
        this.puck.bounds = new Rectangle(-this.halfWidth, -7.0F - 2.0F * this.puck.radius, this.halfWidth * 2.0F,
                4.0F * this.puck.radius + 7.0F * 2.0F);
        int puckSize = options.getInteger(0, "puck.size");
        PhysicsActor[] actors = new PhysicsActor[2];

        for (int i = 0; i < 2; i++) {
            float size = puckSizes[puckSize];
            // Mallet 0 starts in the lower half and mallet 1 in the upper half. With size 2 the
            // offset is 7 * 0.75 - 1 = 4.25, giving y = -4.25 and y = 4.25.
            actors[i] = new PhysicsActor(this.physics, 0.0F, (this.halfHeight * 0.75F - size * 0.5F) * (i * 2 - 1),
                    size, 6.6666665F, 0.9999999F, 0.9999999F);
        }

        this.mallets = actors;
        Striker[] strikers = new Striker[2];

        for (int i = 0; i < 2; i++) {
            Striker striker = new Striker(this, this.mallets[i], i);
            this.physics.bodies.add(striker);
            strikers[i] = striker;
        }

        this.malletAgents = strikers;
        // Each mallet is held to its own half: mallet 0 spans y from -7 to 0, and mallet 1 from 0
        // to 7.
        this.mallets[0].bounds = new Rectangle(-this.halfWidth, -this.halfHeight, this.halfWidth * 2.0F, this.halfHeight);
        this.mallets[1].bounds = new Rectangle(-this.halfWidth, 0.0F, this.halfWidth * 2.0F, this.halfHeight);
        // Each corner zone's side is the mallet size plus 1, so 3 by 3 for the largest size.
        float zoneSize = puckSizes[puckSize] + 1.0F;
        this.cornerZones = new Rectangle[]{new Rectangle(-this.halfWidth, -this.halfHeight, zoneSize, zoneSize), new Rectangle(this.halfWidth - zoneSize, -this.halfHeight, zoneSize, zoneSize), new Rectangle(-this.halfWidth, this.halfHeight - zoneSize, zoneSize, zoneSize), new Rectangle(this.halfWidth - zoneSize, this.halfHeight - zoneSize, zoneSize, zoneSize)};
        // This registration is undone in dispose.
        this.physics.listeners.add(this);
        // Bits 0 and 1 are both set, so both players act at the same time.
        this.activeMask = 3;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final ReadOnlyPawnView getView() {
        GameSetup setup = this.setup;
        // The view pairs this table with a newly built table from the same setup, which has its
        // own physics and its own listener.
        return new ReadOnlyPawnView(this, new HockeyTable(setup));
    }

    @Override
    public final void onImpact(int actorA, int actorB, float impactVelocity) {
        // Only impacts faster than 20 are handled, and only those involving the puck and one of
        // the two mallets.
        if (impactVelocity > 20.0F) {
            PhysicsActor puck = this.puck;
            int puckIndex = puck.index;
            if (actorA == puckIndex || actorB == puckIndex) {
                int malletIndex = this.mallets[0].index;
                if (actorA != malletIndex && actorB != malletIndex) {
                    malletIndex = this.mallets[1].index;
                    if (actorA != malletIndex && actorB != malletIndex) {
                        return;
                    }
                }

                // A hard hit inside a corner zone pushes the puck back inside the table
                Vector2 center = puck.center;
                float x = center.x;
                float y = center.y;
                // The puck is clamped to within one radius of each wall. Only the first matching
                // zone is used, because the method then returns.
                for (int i = 0; i < 4; i++) {
                    if (this.cornerZones[i].contains(x, y)) {
                        float radius = puck.radius;
                        float minX = -this.halfWidth + radius;
                        if (x < minX) {
                            x = minX;
                        }
                        float maxX = this.halfWidth - radius;
                        if (x > maxX) {
                            x = maxX;
                        }
                        float minY = -this.halfHeight + radius;
                        if (y < minY) {
                            y = minY;
                        }
                        float maxY = this.halfHeight - radius;
                        puck.setTransform(x, y > maxY ? maxY : y, puck.scale);
                        return;
                    }
                }
            }
        }
    }

    public final void resetRound(int scoringPlayer) {
        // Resetting the timer pauses physics for 2100 ms in update.
        this.timer2.setIfChanged(0, 0);

        for (int i = 0; i < 2; i++) {
            this.mallets[i].setTransform(0.0F, (i * 2 - 1) * 4.5F, 0.0F);
        }

        // The serve side depends on both the scorer and playerIsFirst. With playerIsFirst set and
        // scorer 0, y = 1 * -2 = -2; flipping either one moves the puck to +2.
        float puckY = (float) (this.playerIsFirst ? 1 : -1) * (scoringPlayer == 0 ? -2 : 2);
        this.puck.setTransform(0.0F, puckY, 0.0F);
        this.turns.addValue(scoringPlayer, 1, true);
        // Seven goals end the match, and commit receives the winner as a one-bit mask.
        if (this.turns.getValue(scoringPlayer) >= 7) {
            this.commit(1 << scoringPlayer);
        }
    }

    @Override
    public final void update(float deltaTime) {
        super.update(deltaTime);
        if (this.hasStage()) {
            return;
        }

        // Frame time is truncated to whole milliseconds, so a frame shorter than 1 ms adds
        // nothing.
        this.timer2.add(0, (int) (1000.0F * deltaTime));
        // Physics only runs after the post-goal pause
        if (this.timer2.values[0] >= 2100) {
            this.physics.step(deltaTime);
        }

        PhysicsActor puck = this.puck;
        Vector2 vector = puck.getPosition();
        float len2 = vector.len2();
        // A squared length above 2500 means a length above 50. The vector is then scaled to length
        // 50 and applied as the puck's linear velocity, so (60, 80) becomes (30, 40).
        if (len2 > 2500.0F) {
            vector.scl(50.0F / (float) Math.sqrt(len2));
            Vector3 position = puck.tempPosition3;
            position.x = vector.x;
            position.y = vector.y;
            position.z = 0.0F;
            puck.body.setLinearVelocity(position);
        }

        this.setDirty(true);
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.physics.listeners.removeValue(this, true);
    }

    public final void onStepEnd() {
    }

    @Override
    public final void onContactStart(int actorA, int actorB) {
        int puckIndex = this.puck.index;
        if (actorA == puckIndex || actorB == puckIndex) {
            // With playerIsFirst set, the top goal scores for player 1 and the bottom goal for
            // player 0; otherwise it is the reverse. Only one goal is credited per contact.
            int side = this.playerIsFirst ? 1 : 0;
            if (actorA != this.bottomGoalWall && actorB != this.bottomGoalWall) {
                if (actorA == this.topGoalWall || actorB == this.topGoalWall) {
                    this.resetRound(side);
                }
            } else {
                this.resetRound(side ^ 1);
            }
        }
    }
}
