/*
 * Callbacks that receive body-id pairs, plus a strength value for impacts.
 */
package app.physics;

public interface ImpactListener {
    void onContactStart(int actorA, int actorB);
    void onImpact(int actorA, int actorB, float strength);
}
