/*
 * Renders an 8x8 board of 23-pixel squares into one pixmap view and keeps 64 animated piece views
 * above it, one per square, indexed y*8 + x. The owning screen calls updateWholeBoard with a
 * 64-entry state. In that state 0 hides a piece, and 1 or 2 show it at key frame 0 or 16. Pieces
 * that change side are flipped frame by frame in updateLayout, each delayed by its distance from
 * the piece just placed. A release on a square is turned into board coordinates and passed to the
 * screen's onTouchUpOnTile, and blockInput turns all touch handling off.
 */
package com.jalvavio.reversi.screen.layout.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.AnimatedImageView
import com.jalvavio.pyramidengine.render.view.PixMapView
import com.jalvavio.reversi.screen.MainScreen
import kotlin.math.floor

class GameLayout(
    layer: Int,
    val parent: MainScreen
): Layout(layer, parent) {

    /**
     * Set by setSquare when a hidden tile becomes visible during one updateWholeBoard pass; only
     * then are the flips staggered.
     */
    private var addedNewPiece = false

    /**
     * While true, the three touch handlers return false at once and no tap reaches the screen.
     */
    var blockInput = false
        private set

    fun setBlockInput(blockInput: Boolean) {
        this.blockInput = blockInput
    }

    /**
     * Size in pixels of one square; the board pixmap is 8*23+2 = 186 wide and 8*23+10 = 194 high,
     * the extra being a 1-pixel edge on each side plus an 8-pixel side strip.
     */
    private val tileSize = 23

    private val board: PixMapView
    private val tiles: Array<AnimatedImageView>


    /**
     * True while a tile's flip animation runs; updateLayout skips every tile where this is false.
     */
    private val tilesFlipping: Array<Boolean>

    /**
     * Flip progress from 0 to 16; the flip ends when it reaches 16.
     */
    private val tilesFrame: Array<Int>

    /**
     * Counts calls so the frame advances only on every second one, giving 32 calls per full flip.
     */
    private val tilesFlipCounter: Array<Int>

    /**
     * True plays key frames 16 down to 0 (toward value 1), false plays 0 up to 16 (toward value
     * 2).
     */
    private val tilesFlipReverse: Array<Boolean>

    /**
     * Calls to wait before a flip begins; updateLayout counts it down to zero before advancing any
     * frame.
     */
    private val tilesFlipDelay: Array<Int>

    var boardOffsetX = 1f
    var boardOffsetY = 4f

    private val tileColorEdgeBack = Color(93f / 255f, 64f / 255f, 55f / 255f, 1f)
    private val tileColorMiddle = Color(56f / 255f, 142f / 255f, 60f / 255f, 1f)
    private val tileColorEdgeFront = Color(46f / 255f, 125f / 255f, 50f / 255f, 1f)
    private val boardSideColor = Color(78f / 255f, 52f / 255f, 46f / 255f, 1f)

    private val eeeeee = Color(238f / 255f, 238f / 255f, 238f / 255f, 1f)
    private val c212121 = Color(33f / 255f, 33f / 255f, 33f / 255f, 1f)
    private val bgColor = Color(77f / 255f, 59f / 255f, 52f / 255f, 1f)

    /**
     * Square of the piece placed in the latest update, the origin for flip delays.
     */
    private var newPiecePos: Array<Int> = Array(2){0}
    /**
     * Squares that started a flip in the latest update.
     */
    private val flippedPieces = ArrayList<Array<Int>>()

    /**
     * Hides every piece and stops its animations, so the board shows empty until updateWholeBoard
     * runs.
     */
    override fun onShow() {
        super.onShow()
        for(i in tiles){
            i.visible = false
            i.stopAllAnimations()
        }
    }

    override fun updateLayout() {

        // Each call advances every flipping tile by at most one step.
        for((num,i) in tilesFlipping.withIndex()){
            if(!i) continue

            if(tilesFlipDelay[num] > 0){
                tilesFlipDelay[num]--;
                continue
            }

            // The counter goes 1, then 2; at 2 it resets and the frame advances, so frames change
            // on every second call.
            tilesFlipCounter[num]++

            if(tilesFlipCounter[num] % 2 == 0){
                tilesFlipCounter[num] = 0

                tilesFrame[num]++;

                // The sound plays once per flip, when progress reaches frame 2.
                if(tilesFrame[num] == 2){
                    parent.base.sound.playSound("flip_piece5", 0.3f)
                }

                if(tilesFlipReverse[num]){
                    // Reverse flips map progress 1..16 to key frames 15..0.
                    tiles[num].setKeyFrame(16 - tilesFrame[num])
                }else {
                    tiles[num].setKeyFrame(tilesFrame[num]);
                }
            }

            if(tilesFrame[num] == 16){
                tilesFlipping[num] = false;
            }

        }

    }

    /**
     * Applies one square's value: 0 hides the piece, 1 and 2 show it resting at key frame 0 or 16,
     * and a visible piece whose side changes starts a flip instead of switching at once.
     */
    private fun setSquare(x: Int, y: Int, value: Int){

        when(value){
            0 -> {
                // Hiding an already hidden tile does nothing; otherwise the square's flip state is
                // cleared.
                if(tiles[y*8 + x].visible){

                    tiles[y*8 + x].visible = false

                    tilesFlipping[y*8 + x] = false;

                    tilesFrame[y*8 + x] = 0;

                    tilesFlipCounter[y*8 + x] = 0;

                    tilesFlipReverse[y*8 + x] = false;



                }else{
                    return;
                }
            }
            1 -> {

                //set new piece
                if(!tiles[y*8 + x].visible){
                    // A hidden tile becoming visible is the newly placed piece; it appears at its
                    // final frame with no animation.
                    addedNewPiece = true
                    newPiecePos[0] = x
                    newPiecePos[1] = y


                    tiles[y*8 + x].visible = true
                    tiles[y*8 + x].setKeyFrame(0)
                    return;
                }

                // Already resting on the value-1 frame, so nothing changes.
                if(tiles[y*8 + x].getKeyFrame() == 0 && !tilesFlipping[y*8 + x]) return;

                // Already flipping toward value 1, so the running flip is left alone.
                if(tilesFlipping[y*8 + x] && tilesFlipReverse[y*8 + x]) return;

                //flip existing piece
                flippedPieces.add(arrayOf(x,y))

                tiles[y*8 + x].visible = true
                tilesFlipping[y*8 + x] = true
                tilesFrame[y*8 + x] = 0;
                tilesFlipCounter[y*8 + x] = 0;
                tilesFlipReverse[y*8 + x] = true;

                // tilesFlipReverse was just set true, so the tile shows key frame 16 until the
                // flip advances.
                if(tilesFlipReverse[y*8 + x]){
                    tiles[y*8 + x].setKeyFrame(16 - tilesFrame[y*8 + x])
                }else {
                    tiles[y*8 + x].setKeyFrame(0)
                }


            }
            2 -> {

                //set new piece
                if(!tiles[y*8 + x].visible){
                    addedNewPiece = true
                    newPiecePos[0] = x
                    newPiecePos[1] = y


                    tiles[y*8 + x].visible = true
                    tiles[y*8 + x].setKeyFrame(16)
                    return;
                }

                // Mirror of the value-1 checks: resting at frame 16 or already flipping forward
                // means nothing changes.
                if(tiles[y*8 + x].getKeyFrame() == 16 && !tilesFlipping[y*8 + x]) return;

                if(tilesFlipping[y*8 + x] && !tilesFlipReverse[y*8 + x]) return;

                //flip
                flippedPieces.add(arrayOf(x,y))

                tiles[y*8 + x].visible = true
                tilesFlipping[y*8 + x] = true
                tilesFrame[y*8 + x] = 0;
                tilesFlipCounter[y*8 + x] = 0;
                tilesFlipReverse[y*8 + x] = false;

                // Reverse is false here, so the tile shows key frame 0 as the flip starts.
                if(tilesFlipReverse[y*8 + x]){
                    tiles[y*8 + x].setKeyFrame(16 - tilesFrame[y*8 + x])
                }else {
                    tiles[y*8 + x].setKeyFrame(0)
                }

            }
        }

    }

    /**
     * Draws a size-5 marker at offset 9,9 inside the square; with 23-pixel squares that leaves 9
     * pixels on each side, centring it. When white is false it draws in bgColor.
     */
    private fun setMoveMarker(x: Int, y: Int, white: Boolean){
        if(white){
            board.setSquare((x*tileSize + 1)+9,(y*tileSize + 9)+9,5, eeeeee)
        }else{
            board.setSquare((x*tileSize + 1)+9,(y*tileSize + 9)+9,5, bgColor)
        }
    }

    /**
     * moves holds square indexes in the same y*8 + x layout as state, and markers are drawn only
     * when isThisPlayerTurn is true.
     */
    fun updateWholeBoard(state: Array<Int>, isThisPlayerTurn: Boolean, moves: Array<Int>, whiteTurn: Boolean){

        // Cleared first so both only reflect squares changed in this call.
        addedNewPiece = false;
        flippedPieces.clear();

        for(y in 0 until 8){
            for(x in 0 until 8){
                setSquare(x,y,state[y*8 + x]);
            }
        }

        if(addedNewPiece){

            for(i in flippedPieces.withIndex()){

                // Delay is the larger of the x and y distances to the new piece, times 10 calls; a
                // new piece at (3,3) and a flipped piece at (5,4) give max(2,1) = 2, so 20 calls
                // of wait, and flips spread outward from the placed piece.
                val offset = Math.max(Math.abs(i.value[0] - newPiecePos[0]), Math.abs(i.value[1] - newPiecePos[1]))

                // += adds to any delay still left on the square.
                tilesFlipDelay[i.value[1]*8 + i.value[0]] += offset*10;

            }

        }


        // Refilling each square's middle erases move markers drawn by the previous call.
        for(y in 0 until 8){
            for(x in 0 until 8){
                board.setRectangle((x*tileSize + 1)+1,(y*tileSize + 9)+1,tileSize-2,tileSize-2, tileColorMiddle)
            }
        }
        board.setRectangle(1,tileSize*8 + 8,1,1, c212121)
        board.setRectangle(tileSize*8,tileSize*8 + 8,1,1, c212121)
        board.setRectangle(1,9,1,1, c212121)
        board.setRectangle(tileSize*8,9,1,1, c212121)
        board.setRectangle(1,8,1,1, boardSideColor)
        board.setRectangle(tileSize*8,8,1,1, boardSideColor)

        if(isThisPlayerTurn) {
            // Index 19, for example, marks square x = 3, y = 2.
            for(i in moves){
                setMoveMarker(i % 8, i / 8, whiteTurn)
            }
        }

        board.reset()
        board.setCenterScreen()
        // Places the board so its top edge sits 89 units below res.height.
        board.y = res.height - 89f - board.height

    }

    /**
     * Down and drag are swallowed while input is blocked; otherwise the base Layout handles them.
     */
    override fun onTouchDown(x: Float, y: Float): Boolean {

        if(blockInput) return false;

        return super.onTouchDown(x, y)
    }

    override fun onTouchDragged(x: Float, y: Float): Boolean {

        if(blockInput) return false;

        return super.onTouchDragged(x, y)
    }

    override fun onTouchUp(x: Float, y: Float): Boolean {

        if(blockInput) return false;

        // A release inside the board is never passed to super.onTouchUp.
        if(board.containsInput(x, y)){
            val vec = Vector2(board.getLocalX(x), board.getLocalY(y))
            // Releases on the 1-pixel edges or in the side strip (local y at or below 9) hit no
            // square.
            if(vec.x <= 1f || vec.y <= 9f || vec.y >= board.height-1f || vec.x >= board.width-1f)
                return false;
            // Local (50, 40) becomes floor(49/23) = 2 and floor(31/23) = 1, square (2, 1); the
            // edge checks keep both results within 0..7.
            vec.set(floor((vec.x - 1f).toDouble() / tileSize).toFloat(), floor((vec.y - 9f).toDouble() / tileSize).toFloat())

            return parent.onTouchUpOnTile(vec.x.toInt(), vec.y.toInt())
        }

        return super.onTouchUp(x, y)
    }

    init{
        // 186 by 194 pixels: eight squares, plus edges and the 8-pixel strip.
        board = viewBuilder.buildPixMapViewRectangle(tileSize*8f + 2, tileSize*8f + 10)

        tiles = Array(64){viewBuilder.buildAnimatedImageView("tile_flip", 1, 17) }

        tilesFlipping = Array(64){false}

        tilesFrame = Array(64){0}

        tilesFlipCounter = Array(64){0}

        tilesFlipReverse = Array(64){true}

        tilesFlipDelay = Array(64){0}

        // The rest of init paints the side strip, edges, outlines and rounded corners once;
        // updateWholeBoard later repaints only square middles, a few corner pixels and markers.
        board.setRectangle(0,0,tileSize*8 + 2, 8, boardSideColor)

        board.setRectangle(0,9,1, tileSize*8, tileColorEdgeFront)

        board.setRectangle((tileSize*8)+1,9,1, tileSize*8, tileColorEdgeFront)

        board.setRectangle(0,8,(tileSize*8)+2, 1, tileColorEdgeFront)

        board.setRectangle(0,(tileSize*8)+9,(tileSize*8)+2, 1, tileColorEdgeFront)

        board.setRectangle(2, 0, tileSize*8 - 2, 1, c212121)

        board.setRectangle(2, (tileSize*8) + 9, tileSize*8 - 2, 1, c212121)

        board.setRectangle(0, 2, 1, (tileSize*8) + 8 - 2, c212121)

        board.setRectangle(tileSize*8 + 1, 2, 1, (tileSize*8) + 8 - 2, c212121)
        //bottom left corner
        board.setRectangle(0,0,2,2, bgColor)

        board.setRectangle(0,(tileSize*8) + 8,2,2, bgColor)

        board.setRectangle(tileSize*8,0,2,2, bgColor)

        board.setRectangle(tileSize*8,(tileSize*8) + 8,2,2, bgColor)

        board.setRectangle(1,1, 1, 1, c212121)

        board.setRectangle(tileSize*8,1, 1, 1, c212121)


        board.setRectangle(1,(tileSize*8) + 8, 1, 1, c212121)

        board.setRectangle(tileSize*8,(tileSize*8) + 8, 1, 1, c212121)


        board.setRectangle(2, 8, tileSize*8 - 2, 1, c212121)


        board.setRectangle(1, 9, 1, 1, c212121)
        board.setRectangle(tileSize*8, 9, 1, 1, c212121)

        board.setRectangle(1, 8, 1, 1, boardSideColor)
        board.setRectangle(tileSize*8, 8, 1, 1, boardSideColor)





        // Each square gets a 1-pixel tileColorEdgeFront border around a 21-pixel tileColorMiddle
        // fill.
        for(y in 0 until 8){
            for(x in 0 until 8){
                board.setRectangle((x*tileSize + 1),(y*tileSize + 9),tileSize, tileSize, tileColorEdgeFront)
                board.setRectangle((x*tileSize + 1) + 1,(y*tileSize + 9) + 1,tileSize-2,tileSize-2, tileColorMiddle)
            }
        }
        board.setRectangle(1,(tileSize*8) + 8, 1, 1, c212121)
        board.setRectangle(tileSize*8,(tileSize*8) + 8, 1, 1, c212121)

        board.setRectangle(1,9, 1, 1, c212121)
        board.setRectangle(tileSize*8,9, 1, 1, c212121)

        board.setRectangle(1,8, 1, 1, boardSideColor)
        board.setRectangle(tileSize*8,8, 1, 1, boardSideColor)

        board.reset()


        board.setClickable(true)

        board.setCenterScreen()
        board.y = res.height - 89f - board.height


        for(y in 0 until 8) {
            for (x in 0 until 8) {

                // Pieces are positioned once here from the board's position; nothing shown in this
                // class moves them again.
                tiles[y*8 + x].setPos(board.x + tileSize*x + 4, board.y + 8 +tileSize*y + 3)

            }
        }

        addView(board)
        for(i in tiles) {
            addView(i)
        }


    }

}
