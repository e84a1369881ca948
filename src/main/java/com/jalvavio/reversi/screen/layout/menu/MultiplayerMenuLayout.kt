/*
 * Builds the online multiplayer menu, whose buttons pass clicks to MainScreen or its network
 * object. The buttons open the network inbox, open the invite-players screen, or return to the
 * main menu. All setup happens once in init. The invite label is chosen from the device locale at
 * construction time, and the buttons are stacked downward from the top of the screen with 7-unit
 * gaps.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

import java.util.Locale

class MultiplayerMenuLayout(layer:Int, _parent: MainScreen):Layout(layer, _parent)
{
	val parent = _parent;
	
	private val returnButton = viewBuilder.buildIconButtonView("button_menu_back");
	
	private val quickPlayButtonView = viewBuilder.buildIconButtonView("button_menu_gamequick");
	private val joinButtonView = viewBuilder.buildIconButtonView("button_menu_gamejoin");
	private val inviteButtonView = viewBuilder.buildIconButtonView("button_menu_gameinv");
	
	init
	{
		returnButton.setContent("mp_2");
		returnButton.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                // Logs the return before handing control back to the main menu.
                parent.log("MultiplayerMenuLayout return")
                parent.onShowMenu()
            }
        })
		
		quickPlayButtonView.setContent("mp_3");
		quickPlayButtonView.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
				parent.startQuickMatchSearch()
            }
        })
		
		joinButtonView.setContent("mp_1");
		joinButtonView.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                // Join and invite open screens provided by the network object. Neither click
                // checks isOnline here.
                parent.net.showInbox()
            }
        })

        // For German, French and Spanish the label is literal text with a line break, passed with
        // false. Any other language uses the key mp_0. The locale is read only once, so a later
        // language change does not update this label.
        if(Locale.getDefault().language == "de")
            inviteButtonView.setContent("Neues Spiel\nanfangen..", false);
        else if(Locale.getDefault().language == "fr")
            inviteButtonView.setContent("Démarrer Nouveau\nJeu..", false);
        else if(Locale.getDefault().language == "es")
            inviteButtonView.setContent("Empieza Juego\nNuevo..", false);
        else inviteButtonView.setContent("mp_0");

		inviteButtonView.setOnClickListener(object : OnClickListener
        {
            override fun onClick()
            {
                parent.net.showInvitePlayers()
			}
		})

        quickPlayButtonView.setCenterScreen();
        quickPlayButtonView.y = res.height- quickPlayButtonView.height - 96f - 7f;

        inviteButtonView.setCenterScreen();
        inviteButtonView.y = quickPlayButtonView.y - inviteButtonView.height - 7f;

        joinButtonView.setCenterScreen();
        joinButtonView.y = inviteButtonView.y - joinButtonView.height - 7f;

        // The final positions put the invite button in the top slot, 103 units below res.height.
        // The join button sits below it, and the return button below that.
        inviteButtonView.setCenterScreen();
        inviteButtonView.y = res.height - inviteButtonView.height - 96f - 7f;

        joinButtonView.setCenterScreen();
        joinButtonView.y = inviteButtonView.y - joinButtonView.height - 7f;

        returnButton.setCenterScreen();
        returnButton.y = joinButtonView.y - returnButton.height - 7f;
		
		// Only these three buttons are added to the layout.
		addView(joinButtonView);
		addView(inviteButtonView);
        addView(returnButton);
	}
	
	override fun updateLayout() 
	{
	}
}
