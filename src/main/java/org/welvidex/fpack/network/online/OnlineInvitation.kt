/*
 * Holds one invitation's identifiers, variant, inviter profile and pre-accepted flag as an
 * immutable value.
 */
package org.welvidex.fpack.network.online

data class OnlineInvitation(
    val id: String,
    val key: String,
    val variant: Int,
    val inviterId: String,
    val inviterName: String,
    val inviterIconImageUri: String,
    val inviterHiResImageUri: String,
    val preAccepted: Boolean,
)
