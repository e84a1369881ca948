package com.jalvavio.reversi.net

/**
 * A pending invitation to a match; the game only counts them.
 */
class Invite
