/*
 * Carries the outcome of a card transaction: amount, card and scheme details, a decline reason,
 * the entry method flags, a reversal reason, a status and an account type. Everything is set and
 * read through plain accessors with no validation or cross-checks between fields. Three nested
 * enums supply the status, reversal and account values, and two of them can be looked up by
 * constant name.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

public class MIURATransactionResponse
{
  private String amountAuthorized;
  private String applicationLabel;
  private String cardHoldersName;
  private boolean chipnPin;
  /**
   * The two contactless flags start false and stay so unless set explicitly.
   */
  private boolean contactlessMagStripeTransaction = false;
  private boolean contactlessTransaction = false;
  private String declineReason;
  private boolean magStripe;
  private String maskedPan;
  private ReversalReason reversalReason;
  private String scheme;
  private String secondGenCrypto;
  /**
   * Defaults to true, so a transaction reports that a signature is required until
   * setSignatureRequired(false) is called.
   */
  private boolean signatureRequired = true;
  private String transactionDate;
  private String transactionRequestId;
  private MIURATransactionStatus transactionStatus;
  private AccountType accountType;
  
  /**
   * Starts with a capital I, unlike the other boolean getters.
   */
  public boolean IsContactlessMagStripeTransaction()
  {
    return this.contactlessMagStripeTransaction;
  }
  
  public AccountType getAccountType() { return this.accountType; }
  

  public String getAmountAuthorized()
  {
    return this.amountAuthorized;
  }
  
  public String getApplicationLabel() {
    return this.applicationLabel;
  }
  
  public String getCardHoldersName() {
    return this.cardHoldersName;
  }
  
  public String getDeclineReason() {
    return this.declineReason;
  }
  
  public String getMaskedPan() {
    return this.maskedPan;
  }
  
  public ReversalReason getReversalReason() { return this.reversalReason; }
  
  public String getScheme() {
    return this.scheme;
  }
  
  public String getSecondGenCrypto() {
    return this.secondGenCrypto;
  }
  
  public String getTransactionDate() {
    return this.transactionDate;
  }
  
  public String getTransactionRequestId() {
    return this.transactionRequestId;
  }
  
  public MIURATransactionStatus getTransactionStatus() {
    return this.transactionStatus;
  }
  
  /**
   * Despite its name this overload is the setter for chipnPin; the no-argument overload below
   * reads it.
   */
  public void isChipnPin(boolean chipnPin) {
    this.chipnPin = chipnPin;
  }
  
  public boolean isChipnPin() {
    return this.chipnPin;
  }
  
  public boolean isContactlessTransaction() {
    return this.contactlessTransaction;
  }
  
  public boolean isMagStripe() {
    return this.magStripe;
  }
  
  public boolean isSignatureRequired() {
    return this.signatureRequired;
  }
  
  public void setAccountType(AccountType accountType) {
    this.accountType = accountType;
  }
  
  public void setAmountAuthorized(String paramString) {
    this.amountAuthorized = paramString;
  }
  
  public void setApplicationLabel(String paramString) {
    this.applicationLabel = paramString;
  }
  
  public void setCardHoldersName(String paramString) {
    this.cardHoldersName = paramString;
  }
  
  public void setContactlessMagStripeTransaction(boolean paramBoolean) {
    this.contactlessMagStripeTransaction = paramBoolean;
  }
  
  public void setContactlessTransaction(boolean paramBoolean) {
    this.contactlessTransaction = paramBoolean;
  }
  
  public void setDeclineReason(String paramString) {
    this.declineReason = paramString;
  }
  
  /**
   * Setter for the value that isMagStripe returns.
   */
  public void setIsMagStripe(boolean paramBoolean) {
    this.magStripe = paramBoolean;
  }
  
  public void setMaskedPan(String paramString) {
    this.maskedPan = paramString;
  }
  
  public void setReversalReason(ReversalReason paramReversalReason) {
    this.reversalReason = paramReversalReason;
  }
  
  public void setScheme(String paramString) {
    this.scheme = paramString;
  }
  
  public void setSecondGenCrypto(String paramString) {
    this.secondGenCrypto = paramString;
  }
  
  public void setSignatureRequired(boolean paramBoolean) {
    this.signatureRequired = paramBoolean;
  }
  
  public void setTransactionDate(String paramString) {
    this.transactionDate = paramString;
  }
  
  public void setTransactionRequestId(String paramString) {
    this.transactionRequestId = paramString;
  }
  
  public void setTransactionStatus(MIURATransactionStatus paramMIURATransactionStatus) {
    this.transactionStatus = paramMIURATransactionStatus;
  }
  
  /**
   * Each reversal reason carries a fixed numeric value, read with getValue; for example,
   * CUSTOMER_CANCELLED gives 28.
   */
  public static enum ReversalReason { ERROR_REASON_UNKNOWN(0),  TERMINAL_ERROR(24),  CUSTOMER_CANCELLED(28),  PROCESSOR_TIMEOUT(33);
    

    private ReversalReason(int value) { this.value = value; }
    private final int value;
    /**
     * Looks the constant up by its exact name, so "TERMINAL_ERROR" works, while an unknown name
     * throws IllegalArgumentException and null throws NullPointerException.
     */
    public static ReversalReason fromName(String name) { return Enum.valueOf(ReversalReason.class, name); }
    

    /**
     * Builds and returns a new array on every call, so a caller can change it without affecting
     * later calls.
     */
    public static ReversalReason[] copyValues()
    {
      ReversalReason[] values = values();
      ReversalReason[] copy = new ReversalReason[values.length];
      
      System.arraycopy(values, 0, copy, 0, values.length);
      
      return copy;
    }
    

    public final int getValue() { return this.value; }
  }
  
  /**
   * The status has no numeric value; only the constant and its order are available.
   */
  public static enum MIURATransactionStatus {
    APPROVED,  DECLINED,  CANCELLED,  PENDING;
    
    private MIURATransactionStatus() {}
  }
  
  public static enum AccountType {
    UNKNOWN,  CREDIT,  SAVING,  CHEQUE,  CURRENT,  CREDIT_LINE,  DEFAULT;
    
    private AccountType() {}
    
    /**
     * Same lookup rules as ReversalReason.fromName: the name must match a constant exactly.
     */
    public static AccountType fromName(String name) {
      return Enum.valueOf(AccountType.class, name);
    }
    
    public static AccountType[] copyValues() {
      AccountType[] values = values();
      AccountType[] copy = new AccountType[values.length];
      
      System.arraycopy(values, 0, copy, 0, values.length);
      
      return copy;
    }
  }
}
