/*
 * Runs the Reversi app's single screen: it swaps layouts on render layers for menus, dialogs and
 * the board, and hosts three games (against the computer, two players on one device, and online).
 * updateScreen runs on each update call. It counts calls into one-second ticks, polls the server
 * for online moves, plays the computer's move after a random delay, runs the clocks and redraws
 * once whenever shouldUpdateGameUI was set. Network callbacks and layout buttons change gameState,
 * rebuild currentGame from board strings and switch layouts. Every move goes through takeTurn,
 * which saves local games or sends online ones, while checkForGameEnd records each result once.
 */
package com.jalvavio.reversi.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.render.renderer.Renderer
import com.jalvavio.pyramidengine.render.screen.Screen
import com.jalvavio.reversi.Main
import com.jalvavio.reversi.game.PlayerAi
import com.jalvavio.reversi.game.ReversiGame
import com.jalvavio.reversi.net.GameEventListener
import com.jalvavio.reversi.net.Invite
import com.jalvavio.reversi.net.NetEventListener
import com.jalvavio.reversi.screen.layout.BgLayout
import com.jalvavio.reversi.screen.layout.dialog.FindMatchLayout
import com.jalvavio.reversi.screen.layout.dialog.GameEndedLayout
import com.jalvavio.reversi.screen.layout.dialog.GameFinishDialogLayout
import com.jalvavio.reversi.screen.layout.dialog.GameInviteLayout
import com.jalvavio.reversi.screen.layout.dialog.MultiPauseLayout
import com.jalvavio.reversi.screen.layout.dialog.PauseGameLayout
import com.jalvavio.reversi.screen.layout.dialog.RatingDialogLayout
import com.jalvavio.reversi.screen.layout.game.GameLayout
import com.jalvavio.reversi.screen.layout.game.GameUILayout
import com.jalvavio.reversi.screen.layout.game.WaitingLayout
import com.jalvavio.reversi.screen.layout.menu.MainMenuLayout
import com.jalvavio.reversi.screen.layout.menu.MenuSuperLayout
import com.jalvavio.reversi.screen.layout.menu.MultiplayerMenuLayout
import com.jalvavio.reversi.screen.layout.menu.Pre2PGameLayout
import com.jalvavio.reversi.screen.layout.menu.PreGameLayout
import com.jalvavio.reversi.screen.layout.menu.PreMultiGameLayout
import com.jalvavio.reversi.screen.layout.menu.SettingsMenuLayout
import com.jalvavio.reversi.util.Save
import com.jalvavio.reversi.util.SaveManager

class MainScreen(appState: Int, base: Main, private val gameSP: ReversiGame) : Screen(base, MainScreen::class.java), NetEventListener {

	private var aiBlocked = false
	@Volatile private var calcedAiMove = false
	/**
	 * Counts update calls while a computer move is pending. The move is played only once this
	 * reaches aiCounterMinLimit and the move is ready, so the computer always seems to think for
	 * at least 60 to 100 calls.
	 */
	private var aiTurnCounter = 0
	/**
	 * Counts update calls between clock steps; at 60 one second is taken from the side to move.
	 */
	private var gameTimeCounter = 0
	/**
	 * Turns and callbacks set this flag, and updateScreen clears it and redraws once. Several
	 * changes in one step therefore cause a single redraw, run on the update thread.
	 */
	private var shouldUpdateGameUI = false
	/**
	 * Board index 0 to 63 chosen by the computer, or negative for a pass; set back to -1 after it
	 * is played.
	 */
	private var aiMove = 0
	
	private var playerAiTurnCounter = 0
	private var calcedPlayerAiMove = false

	/**
	 * The online service taken from base; it also supplies player names, colour, match id and
	 * clocks.
	 */
	val net: GameEventListener

	/**
	 * Persistent settings, saved boards and statistics.
	 */
	val save: SaveManager

	private var gameState = GAME_SP
		/**
		* 0 = sp
		* 1 = local mp
		* 2 = mp
		*/
		set(value) {
			
			// Only this setter ever assigns currentGame, so the mode and the game object stay in
			// step. Any value other than the three modes leaves currentGame unchanged. The initial
			// value skips the setter, which is why currentGame also starts as gameSP.
			currentGame = when (value) {
				GAME_SP -> gameSP
				GAME_LOCAL_MP -> gameLocalMP
				GAME_MP -> gameMP
				else -> currentGame
			}
			
			field = value
		}

	/**
	 * Counts one-second ticks in online mode; every 10 ticks the server is polled. It is reset
	 * after sending a turn, so the next poll comes a full 10 ticks later.
	 */
	private var refreshCounter = 0

	private val gameMP = ReversiGame()

	/**
	 * Marked in init as played by both sides, so each turn counts as the local player's.
	 */
	private val gameLocalMP = ReversiGame()

	private var currentGame: ReversiGame = gameSP
		private set


	//layouts
	private val bgLayout: BgLayout
	private val gameLayout: GameLayout
	private val gameUILayout: GameUILayout
	private val mainMenuLayout: MainMenuLayout
	private val multiplayerMenuLayout: MultiplayerMenuLayout
	private val findMatchLayout: FindMatchLayout
	private val menuSuperLayout: MenuSuperLayout
	private val gameFinishDialogLayout: GameFinishDialogLayout
	private val gameRatingDialogLayout: RatingDialogLayout
	private val gameEndedLayout: GameEndedLayout
	private val pauseGameLayout: PauseGameLayout
	private val multiPauseLayout: MultiPauseLayout
	private val settingsLayout: SettingsMenuLayout
	private val invLayout: GameInviteLayout
	private val preGameLayout: PreGameLayout
	private val pre2PGameLayout: Pre2PGameLayout
	private val preMultiGameLayout: PreMultiGameLayout
	private val waitingMenuLayout: WaitingLayout

	/**
	 * Stays null until onLoadInvites runs; acceptLoadedInvite does nothing until then.
	 */
	private var loadedInvites: List<Invite>? = null

	private var ticksSinceInit = 0

	/**
	 * Counts update calls from 0 to 60 and wraps, driving the once-per-second block in
	 * updateScreen.
	 */
	private var counter = 0

	/**
	 * Drawn from 60 to 100 inclusive, and drawn again after each computer move.
	 */
	private var aiCounterMinLimit: Int

	/**
	 * While true, the once-per-second block loads the saved match after 10 ticks and online
	 * polling is paused. onLogin and onLogout load the match at once instead.
	 */
	private var shouldTryToLoadMPGame: Boolean
	private var loadMPCounter = 0

	private var playerAiMove: Int

	private var playerAiThread: Thread

	/**
	 * Each computer move gets a new Thread, since a finished Thread cannot be started again. The
	 * instance made in init is never started; it only makes the first isAlive check false.
	 */
	private var aiThread: Thread

	init {

		net = base.net
		save = base.save

		//layouts
		bgLayout = BgLayout(Renderer.LAYER_BG, this)
		gameLayout = GameLayout(Renderer.LAYER_WORLD, this)
		gameUILayout = GameUILayout(Renderer.LAYER_UI, this)
		mainMenuLayout = MainMenuLayout(Renderer.LAYER_UI, this)
		multiplayerMenuLayout = MultiplayerMenuLayout(Renderer.LAYER_UI, this)
		findMatchLayout = FindMatchLayout(Renderer.LAYER_UI, this)
		menuSuperLayout = MenuSuperLayout(Renderer.LAYER_WORLD_SUPER, this)
		gameFinishDialogLayout = GameFinishDialogLayout(Renderer.LAYER_UI_SUPER, this)
		gameRatingDialogLayout = RatingDialogLayout(Renderer.LAYER_UI_SUPER, this)
		gameEndedLayout = GameEndedLayout(Renderer.LAYER_UI_MID, this)
		pauseGameLayout = PauseGameLayout(Renderer.LAYER_UI_SUPER, this)
		multiPauseLayout = MultiPauseLayout(Renderer.LAYER_UI_SUPER, this)
		settingsLayout = SettingsMenuLayout(Renderer.LAYER_UI, this)
		invLayout = GameInviteLayout(Renderer.LAYER_UI_SUPER, this)
		preGameLayout = PreGameLayout(Renderer.LAYER_UI, this)
		pre2PGameLayout = Pre2PGameLayout(Renderer.LAYER_UI, this)
		preMultiGameLayout = PreMultiGameLayout(Renderer.LAYER_UI, this)
		waitingMenuLayout = WaitingLayout(Renderer.LAYER_WORLD, this)


		// MathUtils.random(int, int) includes both ends, so the limit is between 60 and 100.
		aiCounterMinLimit = MathUtils.random(60, 100)


		log("mainScreen init")

		gameLocalMP.playerIsBoth = true

		// The background layout goes in first; onResume clears every layer except LAYER_BG, so it
		// stays under all others.
		setLayout(bgLayout)

		log("appstate: $appState")
		shouldTryToLoadMPGame = false
		// A saved online state only shows the menu here; it is onResume that reloads an online
		// match.
		when (appState) {
			Main.APP_STATE_SP -> startOrContinueSP()
			Main.APP_STATE_LOCAL_MP -> startLocalMP()
			Main.APP_STATE_MP -> {
				onShowMenu()
			}
			Main.APP_STATE_MENU -> {
				onShowMenu()
			}
			else -> onShowMenu()
		}


		menuSuperLayout.setLogIn(net.isOnline())
		mainMenuLayout.setLogIn(net.isOnline())
		settingsLayout.setLogIn(net.isOnline())
		

		playerAiMove = -1

		playerAiThread = Thread(Runnable {
			playerAiMove = currentGame.ai.getMove()
			calcedPlayerAiMove = true
		})

		aiThread = Thread(Runnable { aiMove() })

	}

	override fun updateScreen() {

		// Runs once every 60 calls, used as one second.
		if (++counter >= 60) {
			counter = 0
			++ticksSinceInit

			if (shouldTryToLoadMPGame) {
				if (++loadMPCounter >= 10) {
					shouldTryToLoadMPGame = false
					loadMPCounter = 0
					net.loadMatch(save.settings.matchId())
				}
			}

			if (gameState == GAME_MP && !shouldTryToLoadMPGame) {

				if (++refreshCounter >= 10) {
					refreshCounter = 0

					// Polling happens only while waiting for the opponent; on the local turn
					// nothing is fetched.
					if (!gameMP.isThisPlayerTurn) {
						net.checkForMPMatchUpdate()
					}
				}
			}

		}

		if (gameState == GAME_SP) {
			if (gameLayout.isShow) {

				if (!currentGame.finishedGame && currentGame.isThisOtherPlayerTurn) {

					// A new thread is started only when none is running and no move is waiting, so
					// each computer turn gets exactly one search.
					if (!aiThread.isAlive && !calcedAiMove) {
						aiThread = Thread(Runnable { aiMove() })
						aiThread.start()
					}

					// The counter goes up on every call, even before the move is ready. For
					// example, with a limit of 75, a move found after 10 calls is played on call
					// 75, while one found after 120 calls is played on call 120.
					if (++aiTurnCounter >= aiCounterMinLimit && calcedAiMove) {
						calcedAiMove = false
						aiTurnCounter = 0
						aiCounterMinLimit = MathUtils.random(60, 100)
						
						if(aiMove < 0) {
							takeTurn(-1, -1)
						}else {
							// The index is split into column and row, e.g. 27 gives x 3, y 3, and
							// takeTurn rebuilds 3 * 8 + 3 = 27.
							takeTurn(aiMove % 8, aiMove / 8)
						}
						
						aiMove = -1
						
						
						
						// After the computer moves, a human side with no legal moves passes at
						// once, which hands the turn back to the computer.
						if (currentGame.isThisPlayerTurn && currentGame.legalMoves.size == 0) {
							takeTurn(-1, -1)
						} else {
							base.sound.playSound("player_turn")
						}

					}
				}

			}

		}

		
		// In local two-player mode a side with no legal moves passes at once.
		if(gameLayout.isShow && gameState == GAME_LOCAL_MP && currentGame.legalMoves.size == 0 && !currentGame.finishedGame) {
			
			takeTurn(-1, -1)
		}

		if (gameLayout.isShow && currentGame.timeLimited) {
			
			// Local games tick every second. Online games tick only while net.canCountDownTime()
			// allows it. Only one branch applies, because gameState holds one mode at a time.
			if (!currentGame.finishedGame && gameState == GAME_LOCAL_MP) {
				if (++gameTimeCounter >= 60) {
					gameTimeCounter = 0

					currentGame.decrementTime()
					gameUILayout.updateTime(currentGame.whiteTurn, currentGame.currentPlayerTime)
					// Checking right after the clock step lets a state change caused by the clock
					// end the game without waiting for a move.
					checkForGameEnd()
				}
			}
			if (!currentGame.finishedGame && net.canCountDownTime()) {
				if (gameState == GAME_MP) {
					if (++gameTimeCounter >= 60) {
						gameTimeCounter = 0

						currentGame.decrementTime()
						gameUILayout.updateTime(currentGame.whiteTurn, currentGame.currentPlayerTime)
						checkForGameEnd()
					}
				}
			}

		}
		
		if(shouldUpdateGameUI) {
			shouldUpdateGameUI = false
			updateGameUI()
		}

	}

	/**
	 * Runs on aiThread. The move is stored before the flag, so the update thread never sees the
	 * flag with a stale move.
	 */
	private fun aiMove() {
		aiMove = currentGame.ai.getMove()
		calcedAiMove = true
	}

	/**
	 * Takes a column and row from 0 to 7, or (-1, -1) for a pass, which reaches ReversiGame as the
	 * index -1 * 8 + -1 = -9. Local games play the move and save the board. Online games only try
	 * the move on the pretend board and send it; the real board changes in onTurnSuccess.
	 */
	private fun takeTurn(x: Int, y: Int) {
		
		when (gameState) {
			GAME_SP -> {
				if (currentGame.takeTurn(y * 8 + x)) {
					base.sound.playSound("place_piece", 0.4f)
				}
				// The board is saved after every turn, the computer's included, so
				// startOrContinueSP resumes from the latest position.
				save.settings.saveGame(true, gameSP.getBoardStateAsString(), gameSP.playerIsWhite, gameSP.whiteSeconds, gameSP.blackSeconds, gameSP.reverseWinCondition)
			}
			GAME_LOCAL_MP -> {
				if (currentGame.takeTurn(y * 8 + x)) {
					base.sound.playSound("place_piece", 0.4f)
				}
				// Restarting the counter gives the next player a full first second.
				gameTimeCounter = 0
				save.settings.saveGame(false, gameLocalMP.getBoardStateAsString(), gameLocalMP.playerIsWhite, gameLocalMP.whiteSeconds, gameLocalMP.blackSeconds, gameLocalMP.reverseWinCondition)
			}
			GAME_MP -> {
				// Input stays blocked until onTurnSuccess or onTurnFailure answers.
				gameLayout.setBlockInput(true)
				currentGame.pretendTakeTurn(y * 8 + x)
				refreshCounter = 0
				
				// States above 1 are end states, as in checkForGameEnd, so a move that ends the
				// game is sent as the final turn.
				if(currentGame.getStatePretendBoard() > 1) {
					log("finish match on take turn")
					net.takeFinalTurn(x, y, currentGame.pretendBoardStateAsString)
				}else {
					if(net.timeLimited()) {
						
						net.takeTurn(x, y, currentGame.pretendBoardStateAsString, currentGame.whiteSeconds, currentGame.blackSeconds)
						
					}else {
						net.takeTurn(x, y, currentGame.pretendBoardStateAsString)
					}
				}
				
			}
		}
		
		shouldUpdateGameUI = true
	}

	/**
	 * States 2, 3 and 4 map to results 0, 1 and 2. finishedGame is set first, so later calls from
	 * updateGameUI or the clock do nothing and stats are saved once. For example, state 3 gives
	 * result 1, which is a win when the local side is black. States above 4 mark the game finished
	 * and return with no dialog or stats.
	 */
	private fun checkForGameEnd() {

		val state = currentGame.state

		if (!currentGame.finishedGame && currentGame.state > 1) {

			log("finishing game bc finishes game == " + currentGame.finishedGame + " && currentGame.getState() == " + currentGame.state)
			currentGame.finishedGame = true
			val promptedState = when (currentGame.state) {
				2 -> 0
				3 -> 1
				4 -> 2
				else -> return
			}

			var win = false
			var title = gameUILayout.whiteName


			// In local two-player mode the result always counts as a win. Otherwise it is a win only
			// when the local colour matches the winner.
			if (gameState == GAME_LOCAL_MP || (currentGame.playerIsWhite && promptedState == 0) || (!currentGame.playerIsWhite && promptedState == 1)) {
				win = true
			}

			// The title defaults to the white name and becomes the black name only for a black
			// victory.
			if (state == ReversiGame.GAME_STATE_BLACK_VICTORY) {
				title = gameUILayout.blackName
			}


			// The last argument is true only for state 4.
			gameEndedLayout.set(win, title, this.gameState, promptedState == 2)
			gameFinishDialogLayout.set(win, title, this.gameState, promptedState == 2)
			setLayout(gameEndedLayout)

			save.saveGameStats( Save.Game(currentGame.playerIsWhite, promptedState, this.gameState))

			if (gameState != GAME_MP) {
				save.settings.onFinishGame(gameState == GAME_SP)
			}

			if (gameState == GAME_MP) {
				log("finish match from checkForGameEnd()")
				net.finishMatch()
			}

			if (state == ReversiGame.GAME_STATE_WHITE_VICTORY) {
				log("finishing game, saving stats. white wins: " + gameUILayout.whiteName)
			} else if (state == ReversiGame.GAME_STATE_BLACK_VICTORY) {
				log("finishing game, saving stats. black wins: " + gameUILayout.blackName)
			}
		}

	}

	fun leaveGame() {
		log("leaveGame()")

		// Only the two-player board is saved here, because the computer game already saves after
		// every turn.
		if (gameState == GAME_LOCAL_MP) {
			save.settings.saveGame(false, gameLocalMP.getBoardStateAsString(), gameLocalMP.playerIsWhite, gameLocalMP.whiteSeconds, gameLocalMP.blackSeconds, gameLocalMP.reverseWinCondition)
		}

		nullLayout(gameEndedLayout.layer)
		onShowMenu()
	}

	fun cancelAndLeaveGame() {
		log("cancelAndLeaveGame()")
		
		// Only an online game has a server side to stop.
		if (gameState == GAME_MP) {
			net.stopGame()
		}
		
		nullLayout(gameEndedLayout.layer)
		onShowMenu()
	}


	fun startOrContinueSP() {
		// A saved game resumes with its saved colour, computer level and reversal; otherwise the
		// player picks settings first.
		if (save.settings.savedGame(true)) {
			startSinglePlayer(save.settings.savedPlayerIsWhite(true), save.settings.savedSpAI(), save.settings.saveIsReversed(true))
		} else {
			showPreGameLayout()
		}
	}

	fun startMultiMenu() {
		menuSuperLayout.setLogIn(net.isOnline())
		Gdx.input.isCatchBackKey = true
		nullLayout(gameLayout.layer)
		setLayout(multiplayerMenuLayout)

		// menuSuperLayout is set only when another layout, or none, holds its layer.
		if (layouts[menuSuperLayout.layer] != menuSuperLayout) {
			setLayout(menuSuperLayout)
		}
	}

	fun startSettingsMenu() {
		menuSuperLayout.setLogIn(net.isOnline())
		settingsLayout.setLogIn(net.isOnline())
		Gdx.input.isCatchBackKey = true
		nullLayout(gameLayout.layer)
		setLayout(settingsLayout)

		if (layouts[menuSuperLayout.layer] != menuSuperLayout) {
			setLayout(menuSuperLayout)
		}
	}

	fun pauseGameDialog() {
		if (gameState == GAME_MP) {
			setLayout(multiPauseLayout)
		} else {
			setLayout(pauseGameLayout)
		}
	}

	fun closePauseGameDialog() {
		// Both pause dialogs share this layer, so this closes whichever is showing. The !! throws
		// if none is.
		val layout = layouts[pauseGameLayout.layer]
		transitionLayout(layout!!, null)
	}

	fun setGameFinishDialog() {

		if (save.settings.canAskForRating()) {
			setLayout(gameRatingDialogLayout)
		} else {
			setLayout(gameFinishDialogLayout)
		}

	}

	fun startQuickMatchSearch() {

		net.startQuickGame()

		Gdx.input.isCatchBackKey = true
	}

	fun stopQuickMatchSearch() {
		startMultiMenu()
	}
	
	override fun onCanceledSearchingQuickMatch() {
		// A cancel that arrives after the user has left the search screen does not pull them back
		// to the menu.
		if (layouts[findMatchLayout.layer] == findMatchLayout) {
			stopQuickMatchSearch()
		}
	}

	private fun showPreGameLayout() {
		Gdx.input.isCatchBackKey = true
		nullLayout(menuSuperLayout.layer)
		setLayout(preGameLayout)
	}
	
	fun showPre2PGameLayout() {
		Gdx.input.isCatchBackKey = true
		nullLayout(menuSuperLayout.layer)
		setLayout(pre2PGameLayout)
	}

	private fun showPreMultiGameLayout() {
		log("showPreMultiGameLayout()")
		Gdx.input.isCatchBackKey = true
		preMultiGameLayout.reset()
		nullLayout(menuSuperLayout.layer)
		nullLayout(gameLayout.layer)
		setLayout(preMultiGameLayout)
	}

	fun startMultiGame(playerIsWhite: Boolean, timeLimited: Boolean) {
		// The answer arrives in onFakeTurnSuccess, which notifies the pre-game screen.
		net.fakeTurn(playerIsWhite, timeLimited, -2)
	}
	
	override fun onLoadMatchFailure() {
		log("onLoadMatchFailure()")
		onShowMenu()
	}
	
	override fun onFakeTurnSuccess(turn: Int) {
		preMultiGameLayout.onFakeTurnSuccess()
	}


	/**
	 * Clears leftover computer-move state from an earlier game, chooses names and computer levels,
	 * then builds the board. A saved game replaces the fresh board and its reversal flag.
	 */
	fun startSinglePlayer(playerIsWhite: Boolean, ai: Int, reverse: Boolean) {
		
		gameState = GAME_SP
		calcedAiMove = false
		aiTurnCounter = 0

		val playerName = net.name()

		if (!playerIsWhite) {
			if (playerName == null) {
				gameUILayout.blackName = base.string.getString("gameui_player")
			} else {
				gameUILayout.blackName = playerName
			}
			gameUILayout.whiteName = base.string.getString("gameui_cpu")
		} else {
			if (playerName == null) {
				gameUILayout.whiteName = base.string.getString("gameui_player")
			} else {
				gameUILayout.whiteName = playerName
			}
			gameUILayout.blackName = base.string.getString("gameui_cpu")
		}

		gameUILayout.setFullNames()


		// Above 50 the computer side plays HARD and the human side EASY. For example, ai 70 with
		// the player as white makes black HARD. At 50 or below both sides are EASY, whichever
		// colour is chosen.
		if(ai > 50) {
			if(playerIsWhite) {
				currentGame.ai.whiteAI = PlayerAi.Level.EASY
				currentGame.ai.blackAI = PlayerAi.Level.HARD
			}else {
				currentGame.ai.whiteAI = PlayerAi.Level.HARD
				currentGame.ai.blackAI = PlayerAi.Level.EASY
			}
		}else {
			if(playerIsWhite) {
				currentGame.ai.whiteAI = PlayerAi.Level.EASY
				currentGame.ai.blackAI = PlayerAi.Level.EASY
			}else {
				currentGame.ai.whiteAI = PlayerAi.Level.EASY
				currentGame.ai.blackAI = PlayerAi.Level.EASY
			}
		}
		
		currentGame.reverseWinCondition = reverse
		currentGame.reset(playerIsWhite)

		if (save.settings.savedGame(true)) {
			currentGame.reset(save.settings.savedPlayerIsWhite(true), save.settings.savedBoard(true))
			currentGame.reverseWinCondition = save.settings.saveIsReversed(true)
		}
		
		// A loaded board that has already ended is replaced by a fresh one with the same colour.
		if(currentGame.state > 1) {
			currentGame.reset(currentGame.playerIsWhite)
		}

		nullLayout(menuSuperLayout.layer)
		setLayout(gameLayout)
		setLayout(gameUILayout)

		save.settings.setAppState(Main.APP_STATE_SP)
		
		gameLayout.setBlockInput(false)
		
		shouldUpdateGameUI = true
	}


	/**
	 * Black is player 1 and white is player 2. Without a saved game the board in gameLocalMP is
	 * kept as it was, and only the reversal flag is read.
	 */
	fun startLocalMP() {

		gameState = GAME_LOCAL_MP

		val playerName = net.name()

		if (playerName == null) {
			gameUILayout.blackName = base.string.getString("gameui_player") + " 1"
		} else {
			gameUILayout.blackName = playerName
		}

		gameUILayout.whiteName = base.string.getString("gameui_player") + " 2"

		gameUILayout.setFullNames()


		if (save.settings.savedGame(false)) {
			currentGame.reset(save.settings.savedPlayerIsWhite(false), save.settings.savedBoard(false))
			currentGame.reverseWinCondition = save.settings.saveIsReversed(false)
		} else {
			currentGame.reverseWinCondition = save.settings.saveIsReversed(false)
		}
		
		// An ended saved game restarts from a fresh board.
		if(currentGame.state > 1) {
			currentGame.reset(false)
		}
		

		nullLayout(menuSuperLayout.layer)
		setLayout(gameLayout)
		setLayout(gameUILayout)

		save.settings.setAppState(Main.APP_STATE_LOCAL_MP)
		
		gameLayout.setBlockInput(false)
		
		shouldUpdateGameUI = true
	}

	/**
	 * Local modes tell the settings the game is over and reset the board, showing full clocks if
	 * timed; online asks the server. Computer games then go back to the settings screen so the
	 * player can choose again.
	 */
	fun rematch() {

		log("onLogin()")
		if (gameState != GAME_MP) {

			if (gameState == GAME_SP) {
				save.settings.onFinishGame(true)
			} else if (gameState == GAME_LOCAL_MP) {
				save.settings.onFinishGame(false)
			}

			
			currentGame.reset(false)
			if(currentGame.timeLimited) {
				gameTimeCounter = 0
				gameUILayout.updateTime(true, currentGame.whiteSeconds)
				gameUILayout.updateTime(false, currentGame.blackSeconds)
			}
			
			

		} else {
			net.rematch()
		}

		nullLayout(gameEndedLayout.layer)
		nullLayout(gameFinishDialogLayout.layer)
		
		if(gameState == GAME_SP) {
			nullLayout(gameLayout.layer)
			showPreGameLayout()
		}
		
		shouldUpdateGameUI = true
	}
	
	/**
	 * checkForGameEnd runs first so the end layouts are set before the board redraw. While input
	 * is blocked, for example while an online move waits for the server, the turn is shown as not
	 * the player's.
	 */
	private fun updateGameUI() {
		log("updateGameUI()")
		checkForGameEnd()
		if(gameLayout.blockInput) {
			gameUILayout.updateUI(currentGame.state, currentGame.getWhites(), currentGame.getBlacks(), false, currentGame.playerIsWhite)
			gameLayout.updateWholeBoard(currentGame.boardStateAsIntArray, false, currentGame.legalMoves, currentGame.whiteTurn)
		}else {
			gameUILayout.updateUI(currentGame.state, currentGame.getWhites(), currentGame.getBlacks(), currentGame.isThisPlayerTurn, currentGame.playerIsWhite)
			gameLayout.updateWholeBoard(currentGame.boardStateAsIntArray, currentGame.isThisPlayerTurn, currentGame.legalMoves, currentGame.whiteTurn)
		}
	}

	override fun onLogin() {

		log("onLogin()")

		menuSuperLayout.setLogIn(true)
		mainMenuLayout.setLogIn(true)
		settingsLayout.setLogIn(true)

		// A pending match load runs as soon as the login state is known.
		if (shouldTryToLoadMPGame) {
			shouldTryToLoadMPGame = false
			net.loadMatch(save.settings.matchId())
		}

	}

	override fun onLogout() {

		log("onLogout()")

		menuSuperLayout.setLogIn(false)
		mainMenuLayout.setLogIn(false)
		settingsLayout.setLogIn(false)

		if (shouldTryToLoadMPGame) {
			shouldTryToLoadMPGame = false
			net.loadMatch(save.settings.matchId())
		}

	}
	
	fun onResume() {
		log("onResume()")
		
		// Every layer except the background is cleared, then the saved app state picks what to
		// rebuild. Online state shows the waiting layout and reloads the match by its saved id.
		for(layout in layouts) {
			if(layout == null) {
				continue
			}
			if(layout.layer != Renderer.LAYER_BG) {
				nullLayout(layout.layer)
			}
		}
	
		val state = save.settings.appState()
		log("state $state")
		
		when (state) {
			Main.APP_STATE_SP -> {
				startOrContinueSP()
			}
			Main.APP_STATE_LOCAL_MP -> {
				startLocalMP()
			}
			Main.APP_STATE_MP -> {
				setLayout(waitingMenuLayout)
				net.loadMatch(save.settings.matchId())
			}
			Main.APP_STATE_MENU -> {
				onShowMenu()
			}
			else -> onShowMenu()
		}

		for(layout in layouts) {
			layout?.stopAllAnimations()
		}
		
	}

	override fun onWait() {
		
		log("onWait()")
		
		
	}
	
	override fun onShowGame(previousMove: Int, boardState: String) {
		
		log("onShowGame()")
		
		onShowGameLayout(previousMove, boardState)
		
		shouldUpdateGameUI = true
		
	}
	
	/**
	 * Enters online mode from a server board. If the local colour is unknown, it logs and returns
	 * before anything changes.
	 */
	private fun onShowGameLayout(previousMove: Int, boardState: String) {
		
		log("onShowGameLayout($previousMove, $boardState)")
		
		val localPlayerIsWhite = net.playerIsWhite() ?: run { 
			log ("err: can't get playerIsWhite")
			return
		}
		
		gameState = GAME_MP
		
		// These are the default names when the service gives none: sp_1 for white, sp_0 for black.
		var whiteName = base.string.getString("sp_1")

		var blackName = base.string.getString("sp_0")

		
		if (localPlayerIsWhite) {

			val localPlayerName = net.name()
			if (localPlayerName != null) {
				whiteName = localPlayerName
			}

			val opponentPlayerName = net.opponentName()
			if (opponentPlayerName != null) {
				blackName = opponentPlayerName
			}

		} else {

			val opponentPlayerName = net.opponentName()
			if (opponentPlayerName != null) {
				whiteName = opponentPlayerName
			}


			val localPlayerName = net.name()
			if (localPlayerName != null) {
				blackName = localPlayerName
			}

		}

		gameUILayout.whiteName = whiteName
		gameUILayout.blackName = blackName

		gameUILayout.setFullNames()


		currentGame.takeTurn(previousMove)

		// An empty board string starts a new board.
		if (boardState.isEmpty()) {
			currentGame.reset(localPlayerIsWhite)
		} else {
			currentGame.reset(localPlayerIsWhite, boardState)
		}

		// Input opens only when the colour to move is the local colour.
		if ((localPlayerIsWhite && currentGame.whiteTurn) || (!localPlayerIsWhite && !currentGame.whiteTurn)) {
			gameLayout.setBlockInput(false)
		} else {
			gameLayout.setBlockInput(true)
		}

		save.settings.setAppState(Main.APP_STATE_MP)

		// The saved id lets onPlayerTurnStarts and onGameCancelled ignore callbacks for other
		// matches, and lets onResume reload this one.
		val matchId = net.matchId()
		if (matchId != null) {
			save.settings.setMatchId(matchId)
			log("matchid set: not equal: " + save.settings.matchId())
		}
		
		
		if(previousMove == -1) { // no previous move yet
		
			showPreMultiGameLayout()
			
		}else {
			
			nullLayout(menuSuperLayout.layer)
			setLayout(gameLayout)
			setLayout(gameUILayout)

			if(net.timeLimited()) {
				// The reset above put both clocks back to full, so the stored ones are taken again.
				currentGame.resetTime(true, net.timeLeft(true), net.timeLeft(false))
				gameUILayout.showTime()
				gameTimeCounter = 0
				gameUILayout.updateTime(true, currentGame.whiteSeconds)
				gameUILayout.updateTime(false, currentGame.blackSeconds)
			}
			
			shouldUpdateGameUI = true
		}
		
		
		
		
	}

	override fun onShowMenu() {

		log("onShowMenu()")

		// Fetches invites; the count arrives in onLoadInvites.
		net.loadInvites()

		shouldTryToLoadMPGame = false
		save.settings.setAppState(Main.APP_STATE_MENU)
		
		menuSuperLayout.setLogIn(net.isOnline())

		Gdx.input.isCatchBackKey = false

		// After this, callbacks that carry the old match's id are ignored.
		save.settings.setMatchId("")

		nullLayout(gameLayout.layer)
		setLayout(mainMenuLayout)

		// Any dialog on the top UI layer is closed when returning to the menu.
		if (layouts[Renderer.LAYER_UI_SUPER] != null) {
			nullLayout(Renderer.LAYER_UI_SUPER)
		}

		if (layouts[menuSuperLayout.layer] != menuSuperLayout) {
			setLayout(menuSuperLayout)
		}

	}
	
	override fun onPlayerTurnStarts(previousMove: Int, boardState: String, matchID: String) {

		log("onPlayerTurnStarts($previousMove, $boardState)")

		// Turns for a match other than the saved one are dropped.
		if (save.settings.matchId() != matchID) {
			log("matchid not equal: $matchID")
			return
		}
		
		if (preMultiGameLayout.isShow) {
			onShowGameLayout(previousMove, boardState)
		}
		
		gameLayout.setBlockInput(false)
		
		// The opponent's move is played here for its sound; the server board below then replaces
		// the position.
		if (currentGame.takeTurn(previousMove)) {
			base.sound.playSound("place_piece", 0.4f)
		}


		val localPlayerIsWhite = net.playerIsWhite() ?: run {
			log ("err: can't get playerIsWhite")
			return
		}

		// finishedGame is kept across the reset, so a game already recorded as ended is not
		// recorded again by checkForGameEnd.
		val savedFinished = currentGame.finishedGame
		if (boardState.isEmpty()) {
			currentGame.reset(localPlayerIsWhite)
		} else {
			currentGame.reset(localPlayerIsWhite, boardState)
		}
		currentGame.finishedGame = savedFinished
		
		// In both cases the clocks are taken from the server.
		if(net.timeLimited()) {
			
			gameTimeCounter = 0
			if(net.playerIsWhite()!!) {
				currentGame.resetTime(true, net.timeLeft(true), net.timeLeft(false))
			}else {
				currentGame.resetTime(true, net.timeLeft(true), net.timeLeft(false))
			}
			
		}
		
		

		// A side with no legal moves in a running game passes at once, and takeTurn sends the pass
		// to the server. The turn sound is skipped while the pre-game screen is still showing.
		if(currentGame.legalMoves.size == 0 && currentGame.state < 2) {
			takeTurn(-1, -1)
		}else {
			if(!preMultiGameLayout.isShow) {
				base.sound.playSound("player_turn")
			}
		}
		
		shouldUpdateGameUI = true
		
	}

	override fun onGameUpdate() {
		
		shouldUpdateGameUI = true
		
	}
	
	override fun onGameCancelled(matchID: String) {

		log("onGameCancelled()")
		
		if (gameState == GAME_MP) {
			
			// Only a cancel for the match being played resets the board and leaves.
			if (save.settings.matchId() == matchID) {
				currentGame.reset(false)
				onShowMenu()
			}
			
		}
		
	}
	
	fun acceptInvite() {
		closeInvDialog()
		if (layouts[gameEndedLayout.layer] != null) {
			nullLayout(gameEndedLayout.layer)
		}
		net.acceptInvitation()
	}

	fun declineInvite() {
		closeInvDialog()
		net.declineInvitation()
	}

	fun acceptJoin(previousMove: Int, boardState: String) {
		closeInvDialog()
		onShowGameLayout(previousMove, boardState)
	}

	fun declineJoin() {
		closeInvDialog()
	}

	fun closeInvDialog() {
		// The !! throws if no layout is on the invite layer. The back key is released only when
		// the main menu is showing, as in onShowMenu.
		val layout = layouts[invLayout.layer]
		transitionLayout(layout!!, null)
		if (layouts[mainMenuLayout.layer] == mainMenuLayout) {
			Gdx.input.isCatchBackKey = false
		} else {
			Gdx.input.isCatchBackKey = true
		}
	}
	
	override fun onLoadInvites(invites: Array<Invite>) {
		// Keeps a copy and shows its size on the invite button.
		loadedInvites = invites.asList().toMutableList()
		menuSuperLayout.setInvButton(loadedInvites!!.size)
	}

	fun acceptLoadedInvite() {
		
		if (loadedInvites!=null) {
			net.showInbox()
		}
		
	}
	
	override fun onReceiveInvite(name: String) {

		Gdx.input.isCatchBackKey = true
		invLayout.set(name)
		
		// An existing layout on that layer is replaced by a transition; an empty layer gets the
		// invite layout directly.
		if (layouts[invLayout.layer] != null) {
			val layout = layouts[invLayout.layer]
			transitionLayout(layout!!, invLayout)
		} else {
			setLayout(invLayout)
		}
		
	}

	override fun onCancelInvite() {
	}
	
	/**
	 * The server accepted the move, so it is now played on the real board. An ending move also
	 * closes the match online.
	 */
	override fun onTurnSuccess(x: Int, y: Int) {
		
		log("onTurnSuccess($x $y)")
		
		if (currentGame.takeTurn(y * 8 + x)) {
			base.sound.playSound("place_piece", 0.4f)
		}
		
		if(currentGame.state > 1) {
			log("finish game from turn success")
			net.finishMatch()
		}
		
		gameLayout.setBlockInput(false)
		
	}
	
	override fun onTurnFailure() {
		log("onTurnFailure()")
		gameLayout.setBlockInput(false)
	}

	override fun onLoadWithInvite(name: String) {
		
		log("onLoadWithInvite($name)")
		
		
		save.settings.setAppState(Main.APP_STATE_MP)
		
		shouldTryToLoadMPGame = false
		
		// Clears the UI layers; the waiting layout then takes the world layer used by the board.
		nullLayout(Renderer.LAYER_UI)
		nullLayout(Renderer.LAYER_UI_MID)
		nullLayout(Renderer.LAYER_UI_SUPER)
		nullLayout(Renderer.LAYER_WORLD_SUPER)
		
		setLayout(waitingMenuLayout)
		
	}

	fun onTouchUpOnTile(x: Int, y: Int): Boolean {

		// Taps off-turn or on illegal squares return false; for example, a tap at (2, 3) is
		// accepted only if index 26 is a legal move.
		if (!currentGame.isThisPlayerTurn) {
			return false
		}

		for (i in currentGame.legalMoves) {
			if (i == y * 8 + x) {
				takeTurn(x, y)
				return true
			}
		}

		return false
	}

	val isMuted: Boolean
		get() = base.sound.getMuted()

	fun toggleSound() {

		// The saved flag and the mute state are flipped together so they always match.
		if (save.settings.playSound()) {
			save.settings.setPlaySound(false)
			base.sound.setMuted(true)
		} else {
			save.settings.setPlaySound(true)
			base.sound.setMuted(false)
		}

	}

	fun canRematch(): Boolean {
		if (gameState == GAME_MP) {
			return net.canRematch()
		}
		return true
	}

	/**
	 * Checks run in order and only the first match acts. The pause check covers both pause
	 * dialogs, since they share a layer. The waiting layout sits on the board's layer, so it is
	 * found only when the board is not showing.
	 */
	override fun onBackPressed() {
		
		log("onBackPressed()")
		
		if (layouts[settingsLayout.layer] == settingsLayout) {
			onShowMenu()
		} else if (layouts[multiplayerMenuLayout.layer] == multiplayerMenuLayout) {
			onShowMenu()
		} else if (layouts[findMatchLayout.layer] == findMatchLayout) {
			stopQuickMatchSearch()
		} else if (layouts[pauseGameLayout.layer] == pauseGameLayout || layouts[pauseGameLayout.layer] == multiPauseLayout) {
			leaveGame()
		} else if (layouts[gameLayout.layer] == gameLayout) {
			pauseGameDialog()
		} else if (layouts[invLayout.layer] == invLayout) {
			closeInvDialog()
		} else if (layouts[preGameLayout.layer] == preGameLayout) {
			onShowMenu()
		} else if (layouts[preMultiGameLayout.layer] == preMultiGameLayout) {
			onShowMenu()
		}else if (layouts[gameLayout.layer] == waitingMenuLayout) {
			leaveGame()
		}

	}

	fun log(string: String) {
		// Messages are written only when Main.DEBUG is set.
		if (Main.DEBUG) {
			Gdx.app.log(TAG, string)
		}
	}
	
	companion object {
		const val TAG = "Ultra Reversi Online"
		
		/**
		 * The three values gameState takes; its setter maps each to its own ReversiGame.
		 */
		const val GAME_SP = 0
		const val GAME_LOCAL_MP = 1
		const val GAME_MP = 2
		
	}

}
