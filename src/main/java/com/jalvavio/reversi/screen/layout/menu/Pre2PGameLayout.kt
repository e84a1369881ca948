/*
 * Shows the setup screen before a local two-player game. It has a header, a checkbox that toggles
 * a reversed option, a play button and a back button. The checkbox state lives in the reversed
 * field, and the layout instance keeps it between visits. Play stores that state in the settings
 * before starting the local game, and back returns to the main menu. onShow makes the check mark
 * match the stored flag.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.FadeAnimation
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class Pre2PGameLayout(layer:Int, _parent: MainScreen):Layout(layer, _parent)
{
	val parent = _parent;

	private val header = viewBuilder.buildImageView("header_sm");
	private val reversedText = viewBuilder.buildTextView(parent.base.string.getString("sp_rev"), false);
    private val checkBg = viewBuilder.buildIconButtonView("check_bg");
    private val checkFg = viewBuilder.buildImageView("check_fg");

	private val play = viewBuilder.buildIconButtonView("button_menu_sm_reset");
	private val back = viewBuilder.buildIconButtonView("button_menu_sm_back");

    /**
     * Kept for the life of the layout, so the choice survives leaving and reopening this screen.
     */
    private var reversed = false;


	init
    {
		header.setCenterScreen();
		header.y = res.height - 8 - header.height;

        play.setCenterScreen();

        // Each click flips the flag and makes the check mark's visibility follow it.
        checkBg.setOnClickListener(object : OnClickListener{
            override fun onClick()
            {
                reversed = !reversed;
                checkFg.visible = reversed;
            }
        });

        // The check mark fades in and out over a length of 10, in the units FadeAnimation uses.
        checkFg.onShowAnimation = FadeAnimation(checkFg, true);
        checkFg.onHideAnimation = FadeAnimation(checkFg, false);

        (checkFg.onShowAnimation as FadeAnimation).length = 10;
        (checkFg.onHideAnimation as FadeAnimation).length = 10;

        // Must run after play.setCenterScreen so the checkbox's left edge lines up with the
        // centered play button. It sits 11 units below the header.
        checkBg.setPos(play.x, header.y-4f-checkBg.height-7f);
        checkFg.setPos(checkBg.x, checkBg.y);

        // The label starts 8 units right of the checkbox's right edge and is centered on it
        // vertically.
        reversedText.x = checkBg.x1+8f;
        reversedText.centerY = checkBg.centerY;

		play.setOnClickListener(object : OnClickListener {
			override fun onClick() 
			{
                // Saves the checkbox state before the game starts, so the local game sees the
                // choice.
                parent.save.settings.setSaveIsReversed(false, reversed);
                parent.startLocalMP();
			}
		});
		back.setOnClickListener(object : OnClickListener {
			override fun onClick()
			{
                parent.log("PreGameLayout return")
                parent.onShowMenu();
			}
		});

        // Play can only be placed once checkBg.y is known. It goes 7 units below the checkbox.
        play.y = checkBg.y-play.height-7f;

		play.setContent("sp_3");
		back.setContent("sp_4");

		play.setTextX(50f);
		back.setTextX(50f);

        back.setCenterScreen();
        back.y = play.y - back.height - 7f;

		addView(header);
		addView(play);
		addView(back);

        addView(checkBg);
        addView(checkFg);
        addView(reversedText);
	}
	
	public override fun onShow() 
	{
		super.onShow();
        checkFg.visible = reversed;
        // Stops any running fade, so the check mark shows its state at once when the screen
        // appears.
        checkFg.stopAllAnimations();
	}
	
	override fun updateLayout() {

	}
	
	public override fun onTouchDown(x: Float, y: Float): Boolean 
	{
		return super.onTouchDown(x, y);
	}

    public override fun onTouchDragged(x: Float, y: Float): Boolean
    {
        return super.onTouchDragged(x, y);
    }
	
	public override fun onTouchUp(x: Float, y: Float): Boolean 
	{
		return super.onTouchUp(x, y);
	}
}
