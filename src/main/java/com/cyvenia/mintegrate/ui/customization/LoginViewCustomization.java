/*
 * Groups the customizations for the login flow. Besides its own inherited base settings, it owns
 * separate splash, sign-in, loading and shared-login customizations, each created in the
 * constructor and replaceable through setters.
 */
package com.cyvenia.mintegrate.ui.customization;

/**
 * 
 * <code><pre>
 * CLASS: LoginViewCustomization
 * 
 * DESCRIPTION:
 *   
 * Customization  class for  LoginFragment view
 * 
 * </pre></code>
 */
public class LoginViewCustomization extends BaseUICustomization{
    
    private SplashUICustomization		splashUICustomization;
    private SignInUICustomization		signInUICustomization;
    private LoadingUICustomization		loadingUICustomization;
    private LoginBaseUICustomization	loginBaseUICustomization;
    
    /**
     * Creates fresh sub-objects, so the loading and login base parts each carry their own
     * ActionBarUICustomization, distinct from the one this object inherits. Changing one action
     * bar leaves the others as they were.
     */
    public LoginViewCustomization() {
        super();
        splashUICustomization = new SplashUICustomization();
        signInUICustomization = new SignInUICustomization();
        loadingUICustomization = new LoadingUICustomization();
        loginBaseUICustomization = new LoginBaseUICustomization();
    }
    
    public LoadingUICustomization getLoadingUICustomization() {
        return loadingUICustomization;
    }
    
    public LoginBaseUICustomization getLoginBaseUICustomization() {
        return loginBaseUICustomization;
    }
    
    public SignInUICustomization getSignInUICustomization() {
        return signInUICustomization;
    }
    
    public SplashUICustomization getSplashUICustomization() {
        return splashUICustomization;
    }
    
    
    
    /**
     * Setters store the given object as is, including null, after which the matching getter
     * returns null.
     */
    public void setLoadingUICustomization(LoadingUICustomization loadingUICustomization) {
        this.loadingUICustomization = loadingUICustomization;
    }
    
    public void setLoginBaseUICustomization(LoginBaseUICustomization loginBaseUICustomization) {
        this.loginBaseUICustomization = loginBaseUICustomization;
    }
    
    public void setSignInUICustomization(SignInUICustomization signInUICustomization) {
        this.signInUICustomization = signInUICustomization;
    }
    
    public void setSplashUICustomization(SplashUICustomization splashUICustomization) {
        this.splashUICustomization = splashUICustomization;
    }
    
}
