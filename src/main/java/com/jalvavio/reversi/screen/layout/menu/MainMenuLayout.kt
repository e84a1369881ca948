/*
 * Builds the main menu: four icon buttons for single player, local two-player, online multiplayer
 * and settings, each handing its click to the owning MainScreen. Everything is set up once in
 * init. The buttons are given text, stacked from the top of the screen downward, then added to the
 * layout. The online button opens the multiplayer menu only when the network reports online;
 * otherwise it starts a login.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class MainMenuLayout(layer:Int, _parent: MainScreen):Layout(layer, _parent)
{
	val parent = _parent;
	
	private val spButton = viewBuilder.buildIconButtonView("button_menu_playsp");
	private val localMultiButton = viewBuilder.buildIconButtonView("button_menu_playlocalmp");
    private val multiButton = viewBuilder.buildIconButtonView("button_menu_playmp");
	private val settingsButton = viewBuilder.buildIconButtonView("button_menu_settings");
	
	init
	{
		
		// The one-argument setContent gets a string key here, while the two-argument calls with
		// false elsewhere pass text that is already resolved.
		spButton.setContent("menu_0");
		spButton.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                parent.startOrContinueSP()
            }
        })
		
		localMultiButton.setContent("menu_1");
		localMultiButton.setOnClickListener(object : OnClickListener
		{
			override fun onClick()
			{
				parent.showPre2PGameLayout()
			}
		})

        multiButton.setContent("menu_2");
        multiButton.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                // When offline, this click only starts a login. The player has to press the button
                // again after logging in to reach the multiplayer menu.
                if(parent.net.isOnline())
                    parent.startMultiMenu()
                else
                    parent.net.logIn();
            }
        })

        settingsButton.setContent("menu_3");
        settingsButton.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                parent.startSettingsMenu()
            }
        })

		spButton.setCenterScreen();
		// Puts the top edge of the first button 103 units below res.height. For example, with
		// res.height 800 and button height 80, y = 617.
		spButton.y = res.height - spButton.height - 96f - 7f;
		
		localMultiButton.setCenterScreen();
		// Each next button sits its own height plus a 7-unit gap below the one above. In the
		// example, 617 - 80 - 7 = 530.
		localMultiButton.y = spButton.y - localMultiButton.height - 7f;

        multiButton.setCenterScreen();
        multiButton.y = localMultiButton.y - multiButton.height - 7f;

        settingsButton.setCenterScreen();
        settingsButton.y = multiButton.y - settingsButton.height - 7f;

				
		addView(spButton);
		addView(localMultiButton);
		addView(multiButton);
		addView(settingsButton);
	}

    public fun setLogIn(login:Boolean)
    {
    }
	
	override fun updateLayout() 
	{
	}
	
	public override fun onShow()
	{
		super.onShow();
	}

    public override fun onTouchUp(x: Float, y: Float):Boolean
    {
        return super.onTouchUp(x, y);
    }
}
