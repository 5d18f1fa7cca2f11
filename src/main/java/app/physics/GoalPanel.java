package app.physics;

/**
 * A behaviour the world updates before each step.
 */
public interface GoalPanel {
    void update(float dt);
}
