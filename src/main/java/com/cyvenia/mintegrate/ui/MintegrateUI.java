/*
 * Holds one lazily created shared instance that owns the UI customization settings and the
 * dependency component. A UIModule must be passed to registerWith before getInjector is used,
 * otherwise getInjector throws. Each later registerWith builds a fresh component and replaces the
 * previous one.
 */
package com.cyvenia.mintegrate.ui;

import com.cyvenia.mintegrate.ui.component.UIComponent;
import com.cyvenia.mintegrate.ui.component.UIComponentImpl;
import com.cyvenia.mintegrate.ui.customization.UICustomization;
import com.cyvenia.mintegrate.ui.modules.UIModule;

public class MintegrateUI {

    private static MintegrateUI mInstance;

    private UIComponent uiComponent;

    /**
     * Created along with the instance, so getUICustomization never returns null, unlike
     * getInjector before registration.
     */
    private UICustomization mUICustomization = new UICustomization();

    private MintegrateUI(){
    }

    /**
     * Gets the instance of the Mintegrate UI interface.
     */

    public static MintegrateUI getInstance(){
        if(mInstance == null)
        {
            mInstance = new MintegrateUI();
        }

        return mInstance;
    }

    public UIComponent getInjector(){
        if(uiComponent == null){
            throw new RuntimeException("UI Module has not been register");
        }
        return uiComponent;
    }

    public UICustomization getUICustomization(){
        return mUICustomization;
    }

    /**
     * Registers {@link com.cyvenia.mintegrate.ui.modules.UIModule} that will carry all dependency injections required.
     */
    public void registerWith(UIModule module){
        uiComponent = UIComponentImpl.builder()
                .setUIModule(module).build();
    }

}
