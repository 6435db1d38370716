/*
 * Collects the look-and-feel settings for each step of a payment: calculator, instructions,
 * verification, waiting for a card, customer signature, acknowledgement and merchant signature. It
 * also holds the currency symbol. Every step object is built when this holder is built, so a
 * getter returns a usable object unless a setter has stored null. Getters hand back the stored
 * instance itself, so callers can change a step's settings in place through this holder, or swap
 * the whole step object through its setter.
 */
package com.cyvenia.mintegrate.ui.customization;

public class PaymentViewCustomization extends BaseUICustomization {

	/**
	 * All seven step objects are created eagerly with their own defaults, so a caller only needs
	 * to change the fields it cares about.
	 */
	private CalculatorUICustomization calculatorCustomization = new CalculatorUICustomization(); 
	private InstructionUICustomization instructionUICustomization = new InstructionUICustomization();
	private VerificationUICustomization verificationUICustomization = new VerificationUICustomization();
	private WaitForCardUICustomization waitForCardUICustomization = new WaitForCardUICustomization();
	private SignatureUICustomization signatureUICustomization = new SignatureUICustomization();
	private AcknowledgementUICustomization acknowledgementUICustomization = new AcknowledgementUICustomization();
	private MerchantSignatureUICustomization merchantSignatureUICustomization = new MerchantSignatureUICustomization();
	
	/**
	 * Defaults to "$". The setter stores any string as given, including null or empty.
	 */
	private String currencySymbol = "$";
	
	/**
	 * Returns the live instance, so edits made to it affect later reads through this holder.
	 */
	public AcknowledgementUICustomization getAcknowledgementUICustomization() {
		return acknowledgementUICustomization;
	}
	
	/*
	 * Getter Section
	 */

	public CalculatorUICustomization getCalculatorCustomization() {
		return calculatorCustomization;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}
	
	public InstructionUICustomization getInstructionUICustomization() {
		return instructionUICustomization;
	}
	
	public MerchantSignatureUICustomization getMerchantSignatureUICustomization(){
		return merchantSignatureUICustomization;
	}
	
	public SignatureUICustomization getSignatureUICustomization() {
		return signatureUICustomization;
	}
	
	public VerificationUICustomization getVerificationUICustomization() {
		return verificationUICustomization;
	}
	
	public WaitForCardUICustomization getWaitForCardUICustomization() {
		return waitForCardUICustomization;
	}
	
	
	/*
	 * Setter Section
	 */
	
	public void setAcknowledgementUICustomization(
			AcknowledgementUICustomization acknowledgementUICustomization) {
		// Replaces the whole step object. Passing null is not rejected, and the matching getter
		// will then return null.
		this.acknowledgementUICustomization = acknowledgementUICustomization;
	}
	
	public void setCalculatorCustomization(
			CalculatorUICustomization calculatorCustomization) {
		this.calculatorCustomization = calculatorCustomization;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	
	public void setInstructionUICustomization(
			InstructionUICustomization instructionUICustomization) {
		this.instructionUICustomization = instructionUICustomization;
	}
	
	public void setMerchantSignatureUICustomization(
			MerchantSignatureUICustomization merchantSignatureUICustomization) {
		this.merchantSignatureUICustomization = merchantSignatureUICustomization;
	}
	
	public void setSignatureUICustomization(
			SignatureUICustomization signatureUICustomization) {
		this.signatureUICustomization = signatureUICustomization;
	}
	
	public void setVerificationUICustomization(
			VerificationUICustomization verificationUICustomization) {
		this.verificationUICustomization = verificationUICustomization;
	}
	
	public void setWaitForCardUICustomization(
			WaitForCardUICustomization waitForCardUICustomization) {
		this.waitForCardUICustomization = waitForCardUICustomization;
	}
	 
}
