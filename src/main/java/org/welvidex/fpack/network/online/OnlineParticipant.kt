/*
 * Holds a participant's details; status is mutable, so changing it alters equals and hashCode
 * results.
 */
package org.welvidex.fpack.network.online

data class OnlineParticipant(
    val participantId: String,
    val name: String,
    val iconImageUri: String,
    val hiResImageUri: String,
    var status: Int,
    val local: Boolean,
)
