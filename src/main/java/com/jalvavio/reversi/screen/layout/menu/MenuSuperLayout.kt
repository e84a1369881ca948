/*
 * Draws the persistent menu chrome: a header, a login status line, an invites button with a count,
 * and a stat panel. The stat panel cycles through four saved statistics. MainScreen drives the
 * status line and the invites button through setLogIn, setInvButton and hideInvButton.
 * updateLayout, called once per frame, advances a tick counter that fades the stat text out and in
 * and switches it to a different random stat each cycle. onShow restarts that cycle.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.badlogic.gdx.math.MathUtils
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class MenuSuperLayout(layer:Int, _parent: MainScreen):Layout(layer, _parent)
{
	private val parent = _parent;
	
	private val header = viewBuilder.buildImageView("header");
	private val loginString = viewBuilder.buildTextView("", false);
    private var statText = viewBuilder.buildTextView("", false);
    private val bg = viewBuilder.buildImageView("statbg");
    private val invButton = viewBuilder.buildIconButtonView("button_invites");
    private val invAmount = viewBuilder.buildTextView("", false);

    /**
     * Counts updateLayout calls since the last switch. It is reset to 0 at 360 and in onShow, so
     * it stays within 0..359.
     */
    private var statCounter = 0;
    private var statIndex = 0;
    /**
     * While false, updateLayout returns at once, which freezes both the counter and the stat text.
     */
    private var showingStats = true;
	
	init
	{
		header.setCenterScreen();
		header.y = res.height -header.height - 11f;
        loginString.setPos(8f, res.height - loginString.height - 8f)
        bg.setCenterScreen();
        // Puts the stat background's top edge 279 units below the top of the screen.
        bg.y = res.height - 279 - bg.height;

        invButton.x = res.width-invButton.width-8f;
        invButton.y = res.height-invButton.height-8f;
        invButton.setOnClickListener(object : OnClickListener{
            override fun onClick() {

                // Invites are accepted only when online. Otherwise the click starts a login
                // instead.
                if(parent.net.isOnline())
                    parent.acceptLoadedInvite();
                else
                    parent.net.logIn();
            }
        })

        // Places the count text at a fixed 6,8 offset from the invites button. setInvButton
        // reapplies the same offset after changing the count.
        invAmount.setPos(invButton.x+6, invButton.y+8);

		addView(header);
        addView(bg);
        addView(statText);
        addView(loginString);
        addView(invButton);
        addView(invAmount);
	}
	
	public override fun onShow() 
	{
		super.onShow();

        // Restarting the count gives the current stat a full 300 ticks. The text is re-centered
        // because its width depends on the content just set.
        statCounter = 0;
        setStatText();
        statText.setCenterScreen();
        statText.y = bg.y+8;
	}


	
	override fun updateLayout() 
	{
        if(!showingStats)
        {
            return;
        }

        // Pre-increment means the text hides when the counter reaches 300 and reappears with a new
        // stat at 360. In each 360-tick cycle it is visible for 300 ticks and hidden for 60.
        if(++statCounter % 300 == 0)
        {
            statText.visible = false;
        }

        if(statCounter % 360 == 0)
        {
            statCounter = 0;

            // pick a different stat than the one currently shown
            var lastStat = statIndex;
            // MathUtils.random(0, 3) includes both ends. Redrawing until the value differs from
            // the current index guarantees a change, taking 4/3 draws on average.
            while(lastStat == statIndex)
            {
                statIndex = MathUtils.random(0, 3);
            }
            setStatText();
            statText.visible = true;
            statText.setCenterScreen();
            statText.y = bg.y+8;
        }
	}

	private fun setStatText()
    {
        // Only indexes 0..3 are ever stored. Any other value would leave the previous text in
        // place.
        when(statIndex)
        {
            0->{
                statText.setContent(parent.base.string.getString("stat_0")+": "+parent.save.save.gamesWon, false);
            }
            1->{
                statText.setContent(parent.base.string.getString("stat_1")+": "+parent.save.save.gamesPlayed, false);
            }
            2->{
                // toInt drops the fraction, so a rate of 66.9 is shown as 66%.
                statText.setContent(parent.base.string.getString("stat_2")+": "+parent.save.save.statsSP.winRate().toInt()+"%", false);
            }
            3->{
                statText.setContent(parent.base.string.getString("stat_3")+": "+parent.save.save.statsMP.winRate().toInt()+"%", false);
            }
        }

    }

    public fun setLogIn(login:Boolean)
    {
        if(login) {
            // When logged in, the line reads the localized prefix followed by the network player
            // name.
            loginString.setContent(parent.base.string.getString("stat_login")+" "+parent.net.name(), false);
        }else {
            loginString.setContent(parent.base.string.getString("stat_logout"), false);
        }

        loginString.resetPos();
    }

    /**
     * The count is set before repositioning. The button and the count are always shown together,
     * and hideInvButton hides them together.
     */
    public fun setInvButton(amount:Int)
    {
        invAmount.setContent(""+amount, false);
        invAmount.setPos(invButton.x+6, invButton.y+8);
        invButton.visible = true;
        invAmount.visible = true;
    }

    public fun hideInvButton()
    {
        invAmount.visible = false;
        invButton.visible = false;
    }
}
