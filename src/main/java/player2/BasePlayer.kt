/*
 * Abstract base that implements Player3 and declares no members of its own.
 */
package player2

import media.player.Player3

abstract class BasePlayer : Player3
