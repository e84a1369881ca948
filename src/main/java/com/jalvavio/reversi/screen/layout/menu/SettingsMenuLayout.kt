/*
 * Builds the settings menu: a sound toggle, a log-in/log-out button, a back button and a version
 * text, centred horizontally and stacked downward from near the top. Clicks call back into the
 * owning MainScreen, which holds the mute state, the network link and the saved settings. The
 * touch overrides count taps on the version text to flip the saved debug flag, then hand each
 * touch on to the base layout.
 */
package com.jalvavio.reversi.screen.layout.menu

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Align
import com.jalvavio.pyramidengine.render.layout.Layout
import com.jalvavio.pyramidengine.render.view.IconButtonView
import com.jalvavio.pyramidengine.render.view.TextView
import com.jalvavio.pyramidengine.render.view.util.OnClickListener
import com.jalvavio.reversi.screen.MainScreen

class SettingsMenuLayout(layer: Int, val parent: MainScreen) : Layout(layer, parent){

    /**
     * Counts touch-ups inside the version text; any touch-down outside it resets the count to 0,
     * so the taps must come one after another.
     */
    private var debugCounter = 0

    private val sound: IconButtonView
    private val returnButton: IconButtonView
    private val logoutButton: IconButtonView
    private val vString: TextView

    init{
        // The first icon follows the current mute state; the click handler below rebuilds it the
        // same way after each toggle.
        sound = if(parent.isMuted){
            viewBuilder.buildIconButtonView("button_menu_soundoff")
        } else{
            viewBuilder.buildIconButtonView("button_menu_soundon")
        }
        returnButton = viewBuilder.buildIconButtonView("button_menu_back")
        logoutButton = viewBuilder.buildIconButtonView("button_menu_playmp")
        vString = viewBuilder.buildTextView(parent.base.string.getString("title") + " " + parent.base.string.getString("version_string") + "\n" + parent.base.string.getString("title_dev"), false)

        returnButton.setCenterScreen()
        returnButton.setOnClickListener(object : OnClickListener{
            override fun onClick(){
                parent.log("SettingsMenuLayout return()")
                parent.onShowMenu()
            }
        })
        returnButton.setContent("settings_2")

        sound.setCenterScreen()
        // Positions run top-down and each depends on the one above: sound sits 96 + 7 units below
        // the top edge, logout and back each sit 7 units below the one before, and the text sits
        // 16 units below back.
        sound.y = res.height - 96f - 7f - sound.height
        sound.setOnClickListener(object : OnClickListener{
            override fun onClick(){
                parent.toggleSound()
                // Reads isMuted after toggleSound has run, so the icon shows the new state.
                if(parent.isMuted){
                    sound.create("button_menu_soundoff")
                } else{
                    sound.create("button_menu_soundon")
                }
            }
        })
        sound.setContent("settings_0")


        logoutButton.setCenterScreen()
        logoutButton.y = sound.y-logoutButton.height-7f
        returnButton.y = logoutButton.y-returnButton.height-7f

        logoutButton.setOnClickListener(object : OnClickListener{
            override fun onClick(){
                // One button both logs in when offline and logs out when online; its label only
                // changes through setLogIn.
                if(!parent.net.isOnline()) parent.net.logIn()
                else parent.net.logOut()
            }
        })

        vString.setClickable(true)
        setLogIn(parent.net.isOnline())

        vString.setAlignment(Align.center)
        vString.setCenterScreen()
        vString.y = returnButton.y-vString.height-16f


        addView(sound)
        addView(logoutButton)
        addView(returnButton)
        addView(vString)
    }
    override fun onShow(){
        super.onShow()
    }
    /**
     * Picks the label from the string table: settings_1_alt while logged in, settings_1 otherwise;
     * init calls it once with the online state at build time.
     */
    fun setLogIn(login : Boolean){
        if(login) logoutButton.setContent(parent.base.string.getString("settings_1_alt"), false)
        else logoutButton.setContent(parent.base.string.getString("settings_1"), false)
    }
    override fun updateLayout(){

    }
    override fun onTouchDown(x: Float, y: Float): Boolean{
        if(!vString.containsInput(x, y)){
            debugCounter = 0
        }
        return super.onTouchDown(x, y)
    }
    override fun onTouchUp(x: Float, y: Float): Boolean{
        if(vString.containsInput(x, y)){
            debugCounter++
        }
        // seven taps on the version text toggle debug mode
        if(debugCounter == 7){
            // Cleared before the toggle, so seven more taps are needed to switch the flag back.
            debugCounter = 0
            parent.save.settings.setDebug(!parent.save.settings.debug())
            if(parent.save.settings.debug()){
                parent.net.toast("debug enabled")
                Gdx.app.log("Ultra Reversi Online", "debug enabled")
            } else{
                parent.net.toast("debug disabled")
                Gdx.app.log("Ultra Reversi Online", "debug disabled")
            }
        }
        return super.onTouchUp(x, y)
    }

}
