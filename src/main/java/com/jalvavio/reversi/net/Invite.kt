package com.jalvavio.reversi.net

/**
 * A pending invitation to a match: who sent it and which match it opens.
 */
class Invite(val inviterName: String, val matchId: String)
